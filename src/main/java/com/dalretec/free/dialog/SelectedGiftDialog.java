/*
 * Shows a bottom sheet that lets the user pick one gift, either from the catalogue fetched over
 * HTTP or from the package page. getData starts a GetHttpTask whose reply comes back through
 * onGetCode, which parses the XML into GiftCategory lists and then calls displayGift. displayGift
 * adds one title button and one GiftPageFragment per category, then a final title for the shared
 * GiftBaoguoPageFragment, keeping each button id equal to its pager position. Tapping a gift
 * stores it in mSelectedGift and dismisses the dialog; onDismiss then tells the registered
 * OnDismissListener, so the host can read the choice.
 */
package com.dalretec.free.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalretec.free.R;
import com.dalretec.free.adapter.GiftfragmentPagerAdapter;
import com.dalretec.free.components.GiftBaoguoPageFragment;
import com.dalretec.free.components.GiftPageFragment;
import com.dalretec.free.components.GiftTitleComponent;
import com.dalretec.free.data.Gift;
import com.dalretec.free.data.GiftCategory;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.task.GetHttpTask;
import com.dalretec.free.task.GetImageCodeTask;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SelectedGiftDialog extends DialogFragment implements GetImageCodeTask.OnImageCodeListener {
    /**
     * Set just before dismissing when a gift is tapped; it is still null, or holds an earlier
     * pick, if the dialog is closed another way, such as by tapping the root view.
     */
    public Gift mSelectedGift;
    private View mSelectedView;
    private View mView;
    private ViewPager mGiftListPager;
    private LinearLayout mTitleContain;
    private RelativeLayout mRootView;
    private List<GiftTitleComponent> titleBtns;
    private GiftfragmentPagerAdapter pagerAdapter;
    private List<Fragment> mFragments;
    /**
     * Null until the first view is created; once filled it is kept across view re-creation, so the
     * catalogue is not fetched again.
     */
    private ArrayList<GiftCategory> mGiftDatas = null;
    private Boolean chattingFlag = false;
    private int selectChattingIndex = 0;
    public int roomtype = 1;
    public int userid;
    private Boolean sendFlag = true;
    /**
     * Created once with the dialog, so changeKucunGift can reach the package page whether or not
     * the view has been built.
     */
    private GiftBaoguoPageFragment giftBaoguoPageFragment = new GiftBaoguoPageFragment();
    private RelativeLayout mGiftBgView;
    private long deltatime = 0;
    private OnDismissListener mListener;

    public SelectedGiftDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mView = inflater.inflate(R.layout.dialog_selected_gift, container, false);
        mGiftListPager = (ViewPager) mView.findViewById(R.id.gift_view_pager);
        mTitleContain = (LinearLayout) mView.findViewById(R.id.gift_title_contain);
        // Fresh lists for each view, because displayGift appends a title and a page for every
        // category each time it runs.
        titleBtns = new ArrayList<>();
        mFragments = new ArrayList<>();
        initEvent();
        // On first creation this makes the empty list that onGetCode appends to, then starts the
        // fetch; later creations rebuild the tabs from the cached categories.
        if (mGiftDatas == null) {
            mGiftDatas = new ArrayList<>();
            getData();
        } else {
            displayGift();
        }
        mRootView = (RelativeLayout) mView.findViewById(R.id.rootview);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the root view closes the dialog without a pick, and the dismiss listener
                // still runs.
                dismiss();
            }
        });
        return mView;
    }

    public void displayChatting() {
        chattingFlag = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        // Anchored to the bottom at full width, with its height taken from the content and no
        // dimming behind it.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_down_show);  //设置窗口弹出动画
        window.getDecorView().setPadding(0, 0, 0, 0);

        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.0f;
        window.setAttributes(params);
    }

    /**
     * Asynchronous; the reply arrives in onGetCode through the listener set here.
     */
    public void getData() {
        GetHttpTask task = new GetHttpTask(getContext());
        task.setOnImageCodeListener(this);
        task.execute("http://web.sample-host.example/index/show/getgifts", "");
    }

    public void onGetCode(String code) {
        // A null reply throws here, outside the try block, because trim is called on it directly.
        code = code.trim();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references stay as reference nodes instead of being replaced with their text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(code));

            Document doc = builder.parse(is);
            Element rootNode = doc.getDocumentElement();

            // Each data element, at any depth and in document order, is one category carrying
            // name, cid and top attributes.
            NodeList categorayNodes = rootNode.getElementsByTagName("data");

            for (int i = 0; i < categorayNodes.getLength(); i++) {
                GiftCategory category = new GiftCategory();

                category.categoryNmae = categorayNodes.item(i).getAttributes().getNamedItem("name").getNodeValue();
                category.categoryID = Integer.parseInt(categorayNodes.item(i).getAttributes().getNamedItem("cid").getNodeValue());
                category.top = Integer.parseInt(categorayNodes.item(i).getAttributes().getNamedItem("top").getNodeValue());
                NodeList gifts = categorayNodes.item(i).getChildNodes();

                ArrayList<Gift> giftArr = new ArrayList<>();

                for (int j = 0; j < gifts.getLength(); j++) {
                    // Whitespace text and other non-element children are skipped. Each element
                    // child is one gift, read from its top, name, id, price, pic, picAct and
                    // richgifturl attributes; for example, a data element with cid 3 and two
                    // element children yields category 3 holding two gifts.
                    if (gifts.item(j).getNodeType() != Node.ELEMENT_NODE) continue;
                    NamedNodeMap attributes = gifts.item(j).getAttributes();
                    Gift gift = new Gift();
                    gift.top = Integer.parseInt(attributes.getNamedItem("top").getNodeValue());
                    gift.name = attributes.getNamedItem("name").getNodeValue();
                    gift.id = Integer.parseInt(attributes.getNamedItem("id").getNodeValue());
                    gift.price = Integer.parseInt(attributes.getNamedItem("price").getNodeValue());
                    gift.icon = attributes.getNamedItem("pic").getNodeValue();
                    gift.giftpicact = attributes.getNamedItem("picAct").getNodeValue();
                    gift.richgifturl = attributes.getNamedItem("richgifturl").getNodeValue();
                    giftArr.add(gift);
                }
                category.gifts = giftArr;
                // A category is added only after all its gifts parse. If an attribute is missing
                // (getNamedItem returns null) or a number is malformed (parseInt throws), the
                // catch ends the whole loop, that category is dropped, and categories added
                // earlier remain.
                mGiftDatas.add(category);
            }
        } catch (Exception e) {

        }
        // Runs even after a parse failure; with no categories, only the package title and page are
        // shown.
        displayGift();
    }

    /**
     * Passes stock changes straight to the package page.
     */
    public void changeKucunGift(int id, int count) {
        giftBaoguoPageFragment.changeKucunGift(id, count);
    }

    /**
     * Required by OnImageCodeListener; this dialog ignores bitmap results.
     */
    public void onGetBitmap(Bitmap bitmap) {
    }

    private void displayGift() {
        for (int i = 0; i < mGiftDatas.size(); i++) {
            final GiftTitleComponent titleBtn = new GiftTitleComponent(getContext());
            titleBtn.setTitleTxt(mGiftDatas.get(i).categoryNmae);
            // The id equals the loop index, which is also the fragment's position in mFragments
            // and therefore its pager page.
            titleBtn.setID(i);
            mTitleContain.addView(titleBtn);
            GiftPageFragment fragment = new GiftPageFragment();
            fragment.setData(mGiftDatas.get(i).gifts);
            mFragments.add(fragment);
            titleBtns.add(titleBtn);
            fragment.setOnGiftItemClickListener(new RoomItemEvent.OnGiftItemClickListener() {
                @Override
                public void onGiftItemClick(View view, Gift gift) {
                    // Clears the background of the previously tapped item view before recording
                    // the new one.
                    if (mSelectedView != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mSelectedView.setBackground(null);
                        } else
                            mSelectedView.setBackgroundDrawable(null);
                    }
                    mSelectedView = view;
                    mSelectedGift = gift;
                    dismiss();
                }
            });
            titleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GiftTitleComponent btn = (GiftTitleComponent) v;
                    Log.i("iii", btn.getID() + ":_----------------:");
                    mGiftListPager.setCurrentItem(btn.getID());
                    selectedTab(btn.getID());
                }
            });
        }
        final GiftTitleComponent titleBtn = new GiftTitleComponent(getContext());
        titleBtn.setTitleTxt("包裹");
        // The package title takes the last position: with three categories the ids are 0, 1 and 2,
        // and the package is 3.
        titleBtn.setID(mGiftDatas.size());
        mTitleContain.addView(titleBtn);
        mFragments.add(giftBaoguoPageFragment);
        titleBtns.add(titleBtn);
        giftBaoguoPageFragment.setOnGiftItemClickListener(new RoomItemEvent.OnGiftItemClickListener() {
            @Override
            public void onGiftItemClick(View view, Gift gift) {
                if (mSelectedView != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mSelectedView.setBackground(null);
                    } else
                        mSelectedView.setBackgroundDrawable(null);
                }
                mSelectedView = view;
                mSelectedGift = gift;
                dismiss();
            }
        });
        titleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftTitleComponent btn = (GiftTitleComponent) v;
                Log.i("iii", btn.getID() + ":_----------------:");
                mGiftListPager.setCurrentItem(btn.getID());
                selectedTab(btn.getID());
            }
        });
        // The adapter is created only after every page is in mFragments, since it is given that
        // list.
        pagerAdapter = new GiftfragmentPagerAdapter(getChildFragmentManager(), mFragments);
        mGiftListPager.setAdapter(pagerAdapter);
        mGiftListPager.setCurrentItem(0);
        // Marks the first title directly because the page listener is added afterwards; with no
        // categories, index 0 is the package page, so this call also loads its data.
        selectedTab(0);
        mGiftListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int index) {
                selectedTab(index);
            }
        });
    }

    private void initEvent() {

    }

    private void selectedTab(int index) {
        // Clears every title before marking one, so exactly one title stays selected.
        resetColor();
        titleBtns.get(index).mSetSelected(true);
        // The last title is the package page, which reloads each time it is selected.
        if (index == (titleBtns.size() - 1)) {
            giftBaoguoPageFragment.getData();
        }

    }

    private void resetColor() {
        for (int i = 0; i < titleBtns.size(); i++) {
            titleBtns.get(i).mSetSelected(false);
        }
    }

    public interface OnDismissListener {
        void onDialogDismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Calls the base first so the dialog closes, then notifies the host, which can then read
        // mSelectedGift.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogDismiss();
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        mListener = listener;
    }

}
