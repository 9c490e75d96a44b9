/*
 * Shows a full-screen, left-aligned dialog that displays the user's profile fields and lets each
 * one be edited. Tapping a row opens a child edit dialog, copies the ID, launches the hometown
 * picker activity, or starts the avatar flow. The avatar flow runs through gallery or camera, then
 * crop, then saves the image to a local file and uploads it. Child dialogs report back through
 * cRefreshListener, which updates both the views and the shared moreUserInfoData. Server-confirmed
 * avatar, location and gender changes are then forwarded to the outer onRefreshListener.
 */
package com.dalretec.free.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lljjcoder.style.citylist.utils.CityListLoader;
import com.lljjcoder.style.citythreelist.CityBean;
import com.dalretec.free.HomePageEditActivity;
import com.dalretec.free.R;
import com.dalretec.free.YChatApplication;
import com.dalretec.free.data.MoreUserInfoData;
import com.dalretec.free.events.LiveEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息编辑弹窗
 */
public class HomePageEditDialog extends DialogFragment implements View.OnClickListener{

    /**
     * Fragment tag used for every child edit dialog shown from this dialog.
     */
    public static final String TAG = "home_page_edit_dialog";
    private ImageView mBackBtn;
    private RelativeLayout mPortraitBtn;// 头像
    private RelativeLayout mNikeNameBtn;//昵称
    private RelativeLayout mShowIDBtn;//真实ID
    private RelativeLayout mGenderBtn;//性别
    private RelativeLayout mConstellationBtn;//星座
    private RelativeLayout mProfessionalBtn; //职业
    private RelativeLayout mHomeTownBtn; //城市定位
    private RelativeLayout mDescriptionBtn; //个人描述
    private RelativeLayout mStatureBtn; //身高
    private ImageView mUserportraitImg;

    private TextView mNicknameTxt;//昵称
    private TextView mShowIDTxt;//真实ID
    private TextView mGenderTxt;//性别
    private TextView mConstellationTxt;//星座
    private TextView mHomeTownTxt; //城市定位
    private TextView mProfessionalTxt;//职业
    private TextView mDescriptionTxt;//个人描述
    private TextView mStatureTxt;//身高
    private TextView mTitleTxt;//标题
    private MoreUserInfoData moreUserInfoData; //客户的所有信息

    private View mview;
    private LiveEvent.OnRefreshListener onRefreshListener;



    /**
     * Bitmap returned by the crop step (request 3), written to disk and then shown in the portrait
     * view.
     */
    private Bitmap avatarBitmap;
    /**
     * One file name serves two files: the camera output at the external storage root, and the
     * saved crop under path, which is the file the upload reads.
     */
    private String imagename = "avatar";
    /**
     * Directory under external storage where setPicToView writes the cropped avatar and
     * uploadMultiFile reads it back.
     */
    private static String path=Environment.getExternalStorageDirectory() + "/ychat/";

    /**
     * Must be called before the view is created, because initView reads it only once. The click
     * handlers and cRefreshListener also read and write its fields directly.
     */
    public void setMoreUserInfoData(MoreUserInfoData moreUserInfoData ){
        this.moreUserInfoData=moreUserInfoData;
    }

    /**
     * Receives only the results this dialog saves or uploads itself (avatar, location, gender).
     * Child dialogs are given cRefreshListener instead.
     */
    public void setOnRefreshListener(LiveEvent.OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preloads the city list library's data with this context when the fragment is created.
        CityListLoader.getInstance().loadProData(getContext());
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog);
    }

    /**
     * Window attributes are set here because the dialog's window exists by onStart. The dialog is
     * stretched to match the parent in both directions, padding is cleared, and dimAmount 0 leaves
     * the screen behind undimmed.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
       window.setGravity(Gravity.LEFT);
        window.setWindowAnimations(R.style.dialog_charge_show);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width= WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height= WindowManager.LayoutParams.MATCH_PARENT;
        attributes.dimAmount=0f;
        window.setAttributes(attributes);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so on later calls the same view is returned and initView
        // does not run again. Later changes to moreUserInfoData reach the views only through
        // cRefreshListener.
        if (mview == null) {
            // A transparent window background lets the layout's own background show instead of the
            // dialog frame's.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mview = inflater.inflate(R.layout.homepage_view_edit, container, false);
            initView();
        }
        return mview;
    }

    private void initView() {
     mPortraitBtn=(RelativeLayout) mview.findViewById(R.id.portrait_edit);
     mPortraitBtn.setOnClickListener(this);
     mUserportraitImg=(ImageView)mview.findViewById(R.id.user_portrait);
     mNikeNameBtn=(RelativeLayout) mview.findViewById(R.id.nickname_edit);
     mShowIDBtn=(RelativeLayout)mview.findViewById(R.id.user_id);
     mGenderBtn=(RelativeLayout)mview.findViewById(R.id.gender_edit);
     mConstellationBtn=(RelativeLayout)mview.findViewById(R.id.user_constellation);
     mHomeTownBtn=(RelativeLayout)mview.findViewById(R.id.hometown_edit);
     mProfessionalBtn=(RelativeLayout)mview.findViewById(R.id.profession_edit);
     mDescriptionBtn=(RelativeLayout)mview.findViewById(R.id.description_edit);
     mStatureBtn=(RelativeLayout)mview.findViewById(R.id.user_stature);
     mNicknameTxt=(TextView)mview.findViewById(R.id.txt_nickname);
     mShowIDTxt=(TextView)mview.findViewById(R.id.show_id);
     mGenderTxt=(TextView)mview.findViewById(R.id.txt_gender);
     mConstellationTxt=(TextView)mview.findViewById(R.id.txt_constellation);
     mHomeTownTxt=(TextView)mview.findViewById(R.id.txt_hometown);
     mProfessionalTxt=(TextView)mview.findViewById(R.id.txt_profession);
     mDescriptionTxt=(TextView)mview.findViewById(R.id.txt_description);
     mStatureTxt=(TextView)mview.findViewById(R.id.txt_stature);
     mTitleTxt=(TextView)mview.findViewById(R.id.title);

        mNikeNameBtn.setOnClickListener(this);
        mShowIDBtn.setOnClickListener(this);
        mGenderBtn.setOnClickListener(this);
        mConstellationBtn.setOnClickListener(this);
        mHomeTownBtn.setOnClickListener(this);
        mProfessionalBtn.setOnClickListener(this);
        mDescriptionBtn.setOnClickListener(this);
        mStatureBtn.setOnClickListener(this);

          mTitleTxt.setText(R.string.edit_my_info);

        mBackBtn=(ImageView)mview.findViewById(R.id.back);  //返回到个人主界面
        mBackBtn.setOnClickListener(this);

        // Views are filled only when profile data was supplied. For gender, a value of 1 shows the
        // male string and any other value shows the female string.
        if (moreUserInfoData != null) {
            mNicknameTxt.setText(moreUserInfoData.nickname);
            mShowIDTxt.setText(moreUserInfoData.showid);
            mGenderTxt.setText(getString(moreUserInfoData.gender==1?R.string.hall_choice_sex_male:R.string.hall_choice_sex_female));
            mConstellationTxt.setText(moreUserInfoData.constellation);
            mHomeTownTxt.setText(moreUserInfoData.location);
            mProfessionalTxt.setText(moreUserInfoData.profession);
            mDescriptionTxt.setText(moreUserInfoData.signature);
            mStatureTxt.setText(moreUserInfoData.stature);

            // Appending a random r value makes each request URL different, so an earlier cached
            // image for the same uid is not reused after an avatar change.
            String imageurl = "http://web.app-server.example/uc_server/avatar.php?size=small&uid=" + moreUserInfoData.uid + "&r=" + Math.random();
            // Glide shows default_head until the bitmap loads.
            Glide.with(getContext()).asBitmap().apply(new RequestOptions().placeholder(R.drawable.default_head)).load(imageurl).into(mUserportraitImg);
        }
    }

    /**
     * Dispatches on the tapped row's id. Each edit dialog gets the current model value, is shown
     * under TAG, and reports its result to cRefreshListener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onDismiss(null);
                break;
            case R.id.nickname_edit:
                EditNicknameDialog nicknameDialog=new EditNicknameDialog();
                nicknameDialog.show(getFragmentManager(),TAG);
                nicknameDialog.setNickname(moreUserInfoData.nickname);
                nicknameDialog.setOnRefreshListener(cRefreshListener);
                break;
            case R.id.user_id:
                // Copies the text currently shown in the ID view, not the model field, to the
                // system clipboard.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", mShowIDTxt.getText().toString());
                cmb.setPrimaryClip(clipData);
                Toast.makeText(getContext(), getString(R.string.copysuccess), Toast.LENGTH_LONG).show();
                break;
            case R.id.user_constellation:
                EditConstellationDialog editdialog = new EditConstellationDialog();
                editdialog.setMyXinzuo(moreUserInfoData.constellation);
                editdialog.show(getFragmentManager(),TAG );
                editdialog.setOnRefreshListener(cRefreshListener);
                break;
            case R.id.gender_edit:
                EditGenderDialog sexdialog=new EditGenderDialog();
                sexdialog.setGender(moreUserInfoData.gender);
                sexdialog.show(getFragmentManager(), TAG);
                sexdialog.setOnRefreshListener(cRefreshListener);
                break;
            case R.id.portrait_edit:
                showTypeDialog();
                break;
            case R.id.user_stature:
                EditStatureDialog statureDialog = new EditStatureDialog();
                statureDialog.setMystature(moreUserInfoData.stature);
                statureDialog.setOnRefreshListener(cRefreshListener);
                statureDialog.show(getFragmentManager(),TAG);
                break;
            case R.id.profession_edit:
                EditProfessionalDialog professionalDialog=new EditProfessionalDialog();
                professionalDialog.setOnRefreshListener(cRefreshListener);
                professionalDialog.setProfessional(moreUserInfoData.profession);
                professionalDialog.show(getFragmentManager(),TAG);
                break;
            case R.id.description_edit:
                EditSignureDialog signatureDialog=new EditSignureDialog();
                signatureDialog.setSignature(moreUserInfoData.signature);
                signatureDialog.setOnRefreshListener(cRefreshListener);
                signatureDialog.show(getFragmentManager(),TAG);
                break;
            case R.id.hometown_edit:
                showHomeTown();
                break;
        }
    }


/**
 * Offers a choice between gallery (request 1) and camera (request 2). Both results lead to
 * cropPhoto in onActivityResult, and the chooser dismisses itself after either choice.
 */
private void showTypeDialog(){
    final AlertDialog dialog=new AlertDialog.Builder(getContext()).create();

    View view = View.inflate(getContext(), R.layout.dialog_select_photo, null);
    TextView tv_select_gallery = (TextView) view.findViewById(R.id.tv_select_gallery);
    TextView tv_select_camera = (TextView) view.findViewById(R.id.tv_select_camera);
    tv_select_gallery.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);

            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            startActivityForResult(intent, 1);
            dialog.dismiss();
        }
    });
    tv_select_camera.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // EXTRA_OUTPUT tells the camera to write the full photo to this file. Case 2 in
            // onActivityResult rebuilds the same path to read it, so the two paths must stay
            // equal.
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 拍摄的照片保存到存储卡根目录
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(),
                            imagename)));
            startActivityForResult(intentFromCapture, 2);
            dialog.dismiss();
        }
    });
    dialog.setView(view);
    dialog.show();

}



    /**
     * Request codes: 1 gallery, 2 camera, 3 crop, 101 hometown activity, 1001 province/city/area
     * picker. Codes 1 and 2 both feed the crop step, whose result returns as 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ///照片选择器返回到dialog层面
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    cropPhoto(data.getData());
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    File temp=new File(Environment.getExternalStorageDirectory() +"/" + imagename);
                    cropPhoto(Uri.fromFile(temp));
                }
                break;
            case 3:
                // The crop result is checked only for non-null data, not for RESULT_OK. The bitmap
                // comes from the "data" extra because cropPhoto set return-data to true.
                if(data!=null){

                    Bundle bundle=data.getExtras();
                    avatarBitmap=bundle.getParcelable("data");
                    if(avatarBitmap!=null){
                        // The bitmap must be written to disk before the upload, because
                        // uploadMultiFile sends the file at path+imagename rather than the
                        // in-memory bitmap.
                        setPicToView(avatarBitmap);
                        uploadMultiFile();
                        mUserportraitImg.setImageBitmap(avatarBitmap);
                    }

                }
                break;
            case 101: {//编辑修改城市位置
                // The hometown activity signals success by returning
                // HomePageEditActivity.requestCode as its result code; any other code leaves the
                // location unchanged.
                if (resultCode != HomePageEditActivity.requestCode) break;
                String location = data.getStringExtra("address");
                mHomeTownTxt.setText(location);
                save("location",location, "refresh_data_location");
            }

                break;


            case 1001: {//编辑位置

                if (resultCode == Activity.RESULT_OK) {

                    if (null == data) {
                        return;
                    }

                    CityBean province = data.getParcelableExtra("province");
                    CityBean city = data.getParcelableExtra("city");
                    CityBean area = data.getParcelableExtra("area");
                    // Joins the three names with hyphens, for example province Zhejiang, city
                    // Hangzhou, area Xihu give "Zhejiang-Hangzhou-Xihu", which is then shown and
                    // saved as the location.
                    String location=province.getName() + "-" + city.getName() + "-" + area.getName();
                    mHomeTownTxt.setText(location);
                    save("location", location, "refresh_data_location");
                }

            }
                break;
        }
        // The superclass is still notified after every branch except the null-data return in case
        // 1001.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁切选中或拍摄的照片
     */
    public void cropPhoto(Uri uri) {
        // Requests a 1:1 crop scaled to 300 by 300 pixels, returned inline as a bitmap extra. The
        // result arrives back in onActivityResult as request 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Bitmap bitmap) {
        // If external storage is not mounted, nothing is written and the method returns quietly.
        String sdStatus= Environment.getExternalStorageState();
        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){
            return;
        }
        FileOutputStream out=null;
        File file=new File(path);
        // Creates the directory and any missing parents; it has no effect if they already exist.
        file.mkdirs();
        String filename=path+imagename;
        try {
            // Each call overwrites the previous avatar file, writing the bitmap as JPEG at quality
            // 100.
            out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally{
            // The stream is flushed and closed in finally, so it is released even if compress
            // fails.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts the saved avatar file as multipart form data, with a uid field and an avatar part
     * named avatar.jpg. The request carries the application's stored cookies and uses a 10-second
     * connect timeout and a 15-second write timeout.
     */
    private void uploadMultiFile() {

        File file = new File(path, imagename);

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uid","" + moreUserInfoData.uid)
                .addFormDataPart("avatar", "avatar.jpg", fileBody)
                .build();
        YChatApplication application=(YChatApplication)getActivity().getApplicationContext();
        Request request = new Request.Builder()
                .url("https://web.app-server.example/index/mobileapp/uploadAvatar")
                .post(requestBody)
                .addHeader("Cookie",application.getCookies())
                .build();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        Call call = client.newCall(request);
        // enqueue runs the request off the main thread; its callbacks also arrive off the main
        // thread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed upload is only logged; the portrait view has already been changed to
                // the new bitmap.
                Log.e("aa", "uploadMultiFile() e=" + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The trimmed body is compared with "1", so surrounding whitespace or newlines in
                // the reply still count as success.
                final String result = response.body().string().trim();
                // After the fragment is detached getActivity returns null, and the result is
                // dropped.
                if (getActivity() == null) return;
                // The listener is called on the UI thread because it may touch views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.equals("1")) {
                            if (onRefreshListener != null) {
                                onRefreshListener.onRefresh("refresh_data_avatar", 1);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Opens the hometown editor with the current location; the result returns as request 101.
     */
    private void showHomeTown() {
        Intent intent=new Intent(getContext(),HomePageEditActivity.class);
        intent.putExtra("location", moreUserInfoData.location);
        startActivityForResult(intent, 101);
    }





    /**
     * Sends one profile field to the server as type and data query parameters, with a random r
     * value. On status 1 it passes action and data to the outer listener. Any other status shows
     * the server's message in an alert.
     */
    private void save(String type, final String data, final String action) {
        GetHttpTask task = new GetHttpTask(getContext());
        task.execute("http://web.app-server.example/index/mobileapp/saveuserinfo", "type=" + type + "&data=" + data + "&r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String result) {
                try {
                    result = result.trim();
                    JSONObject obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    // Example: a reply of {"status":1} for save("gender","2",...) calls
                    // onRefresh("refresh_data_gender","2") on the outer listener.
                    if (status == 1) {
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(action, data);
                        }
                    } else {
                        String message = obj.getString("message");
                        MyAlertDialog.getInstance(getContext()).show(getString(R.string.tip), message, 1);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onGetBitmap(Bitmap avardBitmap) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the shared alert dialog that save may have shown with this fragment's context.
        MyAlertDialog.disposeAlertDialog();
        super.onDestroy();
    }



    /**
     * Collects results from the child edit dialogs. For the text fields it only updates the view
     * and the model, and the child dialog is left to save those fields itself. For gender it first
     * calls save and then updates the view and the model.
     */
    private LiveEvent.OnRefreshListener cRefreshListener = new LiveEvent.OnRefreshListener() {
        @Override
        public void onRefresh(String action, Object data) {
            switch (action) {
                case "refresh_data_signature":
                    mDescriptionTxt.setText(data.toString());
                    moreUserInfoData.signature = data.toString();
                    break;
                case "refresh_data_nickname":
                    mNicknameTxt.setText(data.toString());
                    moreUserInfoData.nickname = data.toString();
                    break;
                case "refresh_data_constellation":
                    mConstellationTxt.setText(data.toString());
                    moreUserInfoData.constellation = data.toString();
                    break;
                case "refresh_data_professional":
                    mProfessionalTxt.setText(data.toString());
                    moreUserInfoData.profession = data.toString();
                    break;
                case "refresh_data_stature":
                    mStatureTxt.setText(data.toString());
                    moreUserInfoData.stature = data.toString();
                    break;
                case "refresh_data_gender":
                    // The gender value must be an integer string, otherwise parseInt throws. For
                    // example, "2" parses to 2, which is not 1, so the female string is shown and
                    // the model stores 2.
                    String gen=data.toString();
                    save("gender",gen,"refresh_data_gender");
                    int gender = Integer.parseInt(gen);
                    mGenderTxt.setText(getString(gender == 1 ? R.string.hall_choice_sex_male : R.string.hall_choice_sex_female));
                    moreUserInfoData.gender = gender;
                    break;
            }
        }
    };






}
