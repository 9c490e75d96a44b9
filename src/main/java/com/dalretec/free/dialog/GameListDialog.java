/*
 * Shows a bottom sheet 260 dp tall that fetches a JSON array of games and lists them in a grid
 * through PictureAdapter. The view is built and the games are fetched only on the first
 * onCreateView call of each fragment instance. Tapping a game reads its url, name and size from
 * the item's JSON and opens a GameWebViewDialog with those values.
 */
package com.dalretec.free.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dalretec.free.R;
import com.dalretec.free.adapter.PictureAdapter;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;
import com.dalretec.free.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListDialog extends DialogFragment {

    public int roomid = 0;


    private GridView mListView;

    private View mView;

    /**
     * The last games array parsed from the server; the adapter is built from it once.
     */
    private JSONArray datas;

    private PictureAdapter pictureAdapter;

    private RelativeLayout mOpenGuardLayout;

    private final String TAG = "gamelist_dialog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_game_list, container, false);
        // mView is set only once, so initView and the request run only the first time a view is
        // created for this instance.
        if(mView == null){
            mView = view;

            initView();

            initData();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_down_show);
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A fixed height of 260 dp converted to pixels, unlike the full-width, content-wrapping
        // sizing used elsewhere.
        lp.height = Utils.dip2px(getContext(), 260f);
        lp.dimAmount = 0.0f;
        dialogWindow.setAttributes(lp);
    }

    private void initView(){

        mListView = (GridView) mView.findViewById(R.id.game_list_gridview);

    }

    private void initData(){
        GetHttpTask httpTask = new GetHttpTask(getContext());
        String url = "http://web.live.example/index/game/getgames";
        // The only parameter is a random number r.
        String params = "r=" + Math.random();
        httpTask.execute(url,params);
        httpTask.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                try{
                    datas = new JSONArray(code.trim());
                    // The adapter and its click listener are set up only once; a reply that is not
                    // a JSON array is dropped at the catch below and the grid stays empty.
                    if(pictureAdapter == null){
                        pictureAdapter = new PictureAdapter(datas, getContext());
                        mListView.setAdapter(pictureAdapter);

                        pictureAdapter.setOnGameClickListener(new RoomItemEvent.OnGameClickListener() {
                            @Override
                            public void onItemClick(View itemView, final JSONObject jsonObject) {
                                try{

                                    GameWebViewDialog gameWebViewDialog = new GameWebViewDialog();
                                    String url =jsonObject.getString("url");
                                    String gamename = jsonObject.getString("gamename");
                                    int width = jsonObject.getInt("width");
                                    // The game view gets the item's height minus 40; an item 800
                                    // by 600 opens at 800 by 560.
                                    int height = jsonObject.getInt("height") - 40;
                                    // The game path from the item is appended to the site root and
                                    // followed by the query m=1.
                                    gameWebViewDialog.url = "http://web.live.example".replace("https:","http:") + url + "?m=1";
                                    gameWebViewDialog.title = gamename;
                                    gameWebViewDialog.gameWidth = width;
                                    gameWebViewDialog.gameHiehgt = height;


                                    // The fragment manager opens the game dialog with this
                                    // dialog's TAG; a missing key in the item's JSON skips opening
                                    // it.
                                    gameWebViewDialog.show(getFragmentManager(), GameListDialog.this.TAG);
                                } catch (JSONException ex){

                                }
                            }
                        });
                    }
                } catch (JSONException ex){

                }
            }

            @Override
            public void onGetBitmap(Bitmap codeBitmap) {

            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {


        super.onDismiss(dialog);
    }
}
