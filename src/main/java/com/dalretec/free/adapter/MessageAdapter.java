/*
 * Renders a chat-room feed, held as a list of JSONObject items, into a RecyclerView whose every
 * row is the same text cell. onBindViewHolder switches on each item's "type" field and builds an
 * HTML string, usually prefixed by zuheUser's sender markup, then parses it with Html.fromHtml so
 * that imageGetter can turn each img source into a drawable. imageGetter reads three adapter
 * fields that binding fills: currentHolder, imageData and textHeight. Binding must set them before
 * the synchronous fromHtml call. Taps on a row report the user id that addListener stored on the
 * holder; hongbao rows report to HongbaoCaiInterface instead, and clear trims the oldest items.
 */
package com.dalretec.free.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalretec.free.R;
import com.dalretec.free.YChatApplication;
import com.dalretec.free.data.Car;
import com.dalretec.free.events.RoomItemEvent;
import com.dalretec.free.jiekou.HongbaoCaiInterface;
import com.dalretec.free.utils.URLDrawable;
import com.dalretec.free.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * All rows share one layout, and each bound item's whole look comes from the HTML built for its
 * type.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds the caller's list by reference, not a copy, so clear and clearAll remove items from
     * the caller's list too.
     */
    private List<JSONObject> mMessages;
    /**
     * A value of 1 makes zuheUser and the gift case read one set of JSON field names; any other
     * value selects the other set. ItemHolder reads it when a holder is built, so changing it
     * later affects only rows created afterwards.
     */
    public int roomType = 1;

    private RoomItemEvent.OnMessageClickListener mOnMessageClickListener;

    private RoomItemEvent.OnClearListListener mOnClearListListener;
    /**
     * Line height of whichever TextView was most recently created or given a message; imageGetter
     * scales inline images to this height so they sit within one text line.
     */
    private int textHeight;
    /**
     * Set at the start of each bind so that imageGetter's remote-image callback knows which row to
     * refresh.
     */
    private ItemHolder currentHolder;
    private HongbaoCaiInterface hongbaoCaiInterface;

    public MessageAdapter(Context context, List<JSONObject> jsonObjectList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mMessages = jsonObjectList;
    }

    public void setOnClearListListener(RoomItemEvent.OnClearListListener listener) {
        this.mOnClearListListener = listener;
    }

    public void setOnMessageClickListener(RoomItemEvent.OnMessageClickListener listener) {
        this.mOnMessageClickListener = listener;
    }

    public void setOnHongbaoCaiInterface(HongbaoCaiInterface listener) {
        this.hongbaoCaiInterface = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so every item gets this one cell whatever its type.
        View view = mInflater.inflate(R.layout.cell_chat_text, parent, false);

        return new ItemHolder(view);
    }


    /**
     * Span that only logs the clicked view's id and its stored url; it starts no navigation.
     */
    private static class MyURLSpan extends ClickableSpan {
        private String mUrl;
        private Context mContext;

        MyURLSpan(String url, Context context) {
            this.mContext = context;
            this.mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Log.i("click", widget.getId() + "," + mUrl);
        }
    }

    /**
     * Html.fromHtml calls this only for tags it does not handle itself, passing the output built
     * so far.
     */
    public class DetailTagHandler implements Html.TagHandler {
        private Context context;
        private int startTag;
        private int endTag;
        private ArrayList<String> strings;

        public DetailTagHandler(Context context) {
            super();
            this.context = context;
            strings = new ArrayList<String>();
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
            // Records the output length when the a tag opens and again when it closes, then spans
            // the text between with MyURLSpan. Only one start is held, so a nested opening tag
            // would overwrite it.
            if (tag.equalsIgnoreCase("a")) {
                if (opening) {
                    startTag = output.length();
                } else {
                    endTag = output.length();
                    output.setSpan(new MyURLSpan("baidu.com", mContext), startTag, endTag,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    // Numeric sources are drawable ids, "image" is the decoded inline picture, anything else is loaded from the server.
    public Html.ImageGetter imageGetter = new Html.ImageGetter() {
        // Returns null when no drawable can be made; the remote case returns an empty placeholder
        // at once and fills it in later.
        public Drawable getDrawable(String source) {
            // The pattern also matches the empty string, which then fails parseInt and returns
            // null through the catch.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(source);

            if (isNum.matches()) {
                Drawable drawable;
                try {
                    // A digit string too long for an int also throws NumberFormatException and
                    // gives null.
                    int id = Integer.parseInt(source);
                    Log.d("dddd", "ddd===" + id);
                    drawable = mContext.getResources().getDrawable(id);
                } catch (NumberFormatException | Resources.NotFoundException e) {
                    return null;
                }
                if (drawable != null) {
                    Log.d("dddd", "ddd===" + drawable);
                    // Keeps the aspect ratio at one line of height. For example, an intrinsic size
                    // of 64x32 with textHeight 40 gives a width of round(40/32*64) = 80.
                    drawable.setBounds(0, 0, Math.round((textHeight / (float) drawable.getIntrinsicHeight()) * drawable.getIntrinsicWidth()), textHeight);
                }
                return drawable;
            } else {
                // The "image" case of onBindViewHolder emits this source after storing the decoded
                // bytes in imageData, so those bytes are always the latest decoded picture.
                if (source.equals("image")) {
                    // decodeByteArray returns null for bytes that are not a decodable image; the
                    // picture is then dropped.
                    Bitmap mMyBit = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    if (mMyBit == null)
                        return null;
                    BitmapDrawable bmpDrawable = new BitmapDrawable(mContext.getResources(), mMyBit);
                    // Unlike the other branches, the inline picture keeps its native pixel size
                    // rather than being scaled to textHeight.
                    bmpDrawable.setBounds(0, 0, mMyBit.getWidth(), mMyBit.getHeight());
                    return bmpDrawable;
                } else {
                    // Glide loads asynchronously, so an empty placeholder is returned now and
                    // given a bitmap and bounds when the load completes.
                    final URLDrawable urlDrawable = new URLDrawable();
                    // Copied into a final local because currentHolder will point at another row by
                    // the time the load finishes.
                    final ItemHolder holder = currentHolder;

                    // Relative paths, such as the magic-effect path and a caitiao url, are
                    // appended to a fixed base address.
                    Glide.with(mContext).asBitmap().load("http://media.example" + source).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            urlDrawable.bitmap = resource;

                            // Scales to textHeight as it stands when the load completes. For
                            // example, a 100x50 bitmap with textHeight 40 gives a width of
                            // round(40/50*100) = 80.
                            int width = Math.round((textHeight / (float) resource.getHeight()) * resource.getWidth());
                            urlDrawable.setBounds(0, 0, width, textHeight);
                            holder.messageTxt.invalidate();
                            // Setting the same text again makes the TextView lay out its spans
                            // once more, so the placeholder's new bounds take effect.
                            holder.messageTxt.setText(holder.messageTxt.getText());
                        }

                    });

                    return urlDrawable;
                }

            }
        }
    };

    /**
     * Written by the "image" case just before fromHtml, and read back by imageGetter during that
     * same call.
     */
    private byte[] imageData;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates ItemHolder.
        ItemHolder messageHolder = (ItemHolder) holder;
        // This must come before any fromHtml call below, because remote images refresh whatever
        // holder imageGetter captures from this field.
        currentHolder = messageHolder;
        // A recycled holder would otherwise keep the previous item's user. Cases that never call
        // addListener leave 0 here, and userClick ignores taps when the id is 0: systemmsg, horn,
        // horntext, gonggao and hongbao.
        messageHolder.userid = 0;
        // Restores the default tap handler, because the hongbao case replaces it with its own.
        messageHolder.messageTxt.setOnClickListener(messageHolder.userClick);
        String type = "";
        // When the item has no "type", type stays empty, no case matches, and nothing beyond the
        // resets above is applied.
        try {
            type = mMessages.get(position).getString("type");
        } catch (JSONException e) {
        }
        switch (type) {
            case "message":
                try {
                    String data = mMessages.get(position).getString("data");
                    // The loop below cuts data down token by token, so each token from checkEmote
                    // must appear in data in the order returned.
                    ArrayList<String> emoteArray = Utils.checkEmote(data);
                    String emoteTxt = "";
                    for (int i = 0; i < emoteArray.size(); i++) {
                        // temp is the plain text before the token; it is HTML-encoded so that user
                        // text cannot add tags.
                        String temp = data.substring(0, data.indexOf(emoteArray.get(i)));
                        if (temp != "")
                            emoteTxt = emoteTxt + TextUtils.htmlEncode(temp);
                        // Drops the token's first and last characters and turns slashes into
                        // underscores. For example, a token "[a/b]" becomes "emote_a_b".
                        String ename = "emote_" + emoteArray.get(i).substring(1, emoteArray.get(i).length() - 1).replace('/', '_');
                        int r = 0;
                        try {
                            r = mContext.getResources().getIdentifier(ename, "drawable", mContext
                                    .getPackageName());
                        } catch (Exception e) {
                        }
                        // getIdentifier returns 0 for an unknown name, so a token without a
                        // matching drawable is dropped rather than shown as text.
                        if (r > 0)
                            emoteTxt = emoteTxt + "<img src='" + r + "' />";
                        // Consumes the prefix and the token. For example, data "hi[x]yo" with
                        // token "[x]" gives temp "hi" and leaves data as "yo".
                        data = data.substring(temp.length() + emoteArray.get(i).length());
                    }
                    if (!data.equals(""))
                        emoteTxt = emoteTxt + TextUtils.htmlEncode(data);
                    String message = zuheUser(mMessages.get(position));
                    // API 24 and above use the overload that takes flags; older systems use the
                    // older signature, which takes no flags.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml(message + "：" + emoteTxt, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml(message + "：" + emoteTxt, imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {
                }
                addListener(messageHolder, position);
                break;
            case "joinuser":
                try {
                    JSONObject mess = mMessages.get(position);
                    String name = mess.getString("name");
                    // The value is discarded, but getInt still throws when "userid" is missing or
                    // not numeric, which skips the rendering below.
                    mMessages.get(position).getInt("userid");
                    int nobleLevel = mMessages.get(position).getInt("vlevel");
                    String showid = mMessages.get(position).getString("showid");
                    int vip = 0;
                    if (mess.has("vip"))
                        vip = mess.getInt("vip");
                    int carID = 0;
                    if (mMessages.get(position).has("carID")) {
                        carID = mMessages.get(position).getInt("carID");
                    }

                    // A negative level would look up a name such as "rich_-1", so it is clamped to
                    // level 0.
                    if (nobleLevel < 0)
                        nobleLevel = 0;

                    // When yinshen is true the entrant is hidden: the name becomes the "shenmi"
                    // value or empty, the id becomes "0", and the level, car and vip badges are
                    // cleared.
                    if (mMessages.get(position).has("yinshen") && mMessages.get(position).getBoolean("yinshen")) {
                        if (mMessages.get(position).has("shenmi"))
                            name = mMessages.get(position).getString("shenmi");
                        else
                            name = "";
                        showid = "0";
                        nobleLevel = 0;
                        carID = 0;
                        vip = 0;
                    }

                    // Encoding makes angle brackets in the name or id show as text instead of
                    // being parsed as tags.
                    name = TextUtils.htmlEncode(name);
                    showid = TextUtils.htmlEncode(showid);
                    String richname = "rich_" + nobleLevel;
                    // A missing drawable gives id 0; imageGetter's lookup of id 0 then throws
                    // NotFoundException and the badge is left out.
                    int rinchResID = mContext.getResources().getIdentifier(richname, "drawable", mContext
                            .getPackageName());
                    String vipStr = "";
                    // Only vip values 2 and 3 have badges; any other value shows none.
                    if (vip == 2) {
                        vipStr = "<img src='" + R.drawable.vip2 + "' />";
                    } else if (vip == 3) {
                        vipStr = "<img src='" + R.drawable.vip3 + "' />";
                    }
                    String zuoqi = "";
                    // A nonzero car id picks the tip that names the car, with the name taken from
                    // the application's car table.
                    if (carID != 0) {
                        Car car = ((YChatApplication) mContext.getApplicationContext()).getCar(carID);
                        String zuoqi_tip = mContext.getResources().getString(R.string.join_car_room_tip);
                        zuoqi = String.format(zuoqi_tip, car.name);
                    } else
                        zuoqi = mContext.getResources().getString(R.string.join_room_tip);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml("<img src='" + rinchResID + "' /> " + vipStr + " <font color='#08E4FE'>" + name + "(" + showid + ")" + "</font><font color='#dddddd'> " + zuoqi + "</font>", Html.FROM_HTML_MODE_LEGACY, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml("<img src='" + rinchResID + "' /> " + vipStr + " <font color='#08E4FE'>" + name + "(" + showid + ")" + "</font><font color='#dddddd'> " + zuoqi + "</font>", imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {
                }
                addListener(messageHolder, position);
                break;
            case "flower":
                try {
                    int flower = mContext.getResources().getIdentifier("flower", "drawable", mContext.getPackageName());
                    int getFlowers = mMessages.get(position).getInt("flowernum");
                    String flowerStr = "";
                    // Adds one flower image per counted flower; for example, 3 gives three img
                    // tags, and zero or a negative count gives none.
                    for (int i = 0; i < getFlowers; i++) {
                        flowerStr = flowerStr + "<img src='" + flower + "' />";
                    }
                    String message = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml(message + "：" + flowerStr, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml(message + "：" + flowerStr, imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {
                }
                addListener(messageHolder, position);
                break;
            case "gift":
                try {
                    // In room type 1, several fields are read only for their side effect of
                    // throwing when absent. A single missing field skips both the rendering and
                    // addListener for this item.
                    if (roomType == 1) {
                        mMessages.get(position).getInt("userID");
                        String name = mMessages.get(position).getString("name");
                        String giftname = mMessages.get(position).getString("giftname");
                        mMessages.get(position).getInt("gifttop");
                        mMessages.get(position).getString("richgifturl");
                        mMessages.get(position).getString("giftpicact");
                        String chatting = mMessages.get(position).getString("chatting");
                        mMessages.get(position).getInt("chattingUserID");
                        int giftnumber = mMessages.get(position).getInt("giftnumber");
                        mMessages.get(position).getInt("giftprice");
                        mMessages.get(position).getString("shape");
                        name = TextUtils.htmlEncode(name);
                        chatting = TextUtils.htmlEncode(chatting);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // No imageGetter is passed, and none is needed, because this markup
                            // contains no img tags.
                            messageHolder.setMessage(Html.fromHtml("<font color='#08E4FE'>" + name + "：</font>" + "<font color='#f8d549'>" + mContext.getString(R.string.wogei) + chatting + mContext.getString(R.string.zengsongle) + giftnumber + mContext.getString(R.string.ge) + giftname + "</font>", Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            messageHolder.setMessage(Html.fromHtml("<font color='#08E4FE'>" + name + "：</font>" + "<font color='#f8d549'>" + mContext.getString(R.string.wogei) + chatting + mContext.getString(R.string.zengsongle) + giftnumber + mContext.getString(R.string.ge) + giftname + "</font>"));
                        }
                        addListener(messageHolder, position);
                    } else {
                        // Other room types show only the count and gift name, after the sender
                        // prefix from zuheUser.
                        int giftnumber = mMessages.get(position).getInt("giftnumber");
                        String giftname = mMessages.get(position).getString("giftname");
                        String giftCon = "<font color='#f8d549'>" + giftnumber + mContext.getString(R.string.ge) + giftname + "</font>";

                        String message = zuheUser(mMessages.get(position));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            messageHolder.setMessage(Html.fromHtml(message + "：" + giftCon, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                        } else {
                            messageHolder.setMessage(Html.fromHtml(message + "：" + giftCon, imageGetter, new DetailTagHandler(mContext)));
                        }
                        addListener(messageHolder, position);
                    }
                } catch (JSONException e) {
                }
                break;
            case "image":
                try {
                    // The bytes are stored before parsing because the placeholder source "image"
                    // below is resolved from this field during fromHtml.
                    imageData = Base64.decode(mMessages.get(position).getString("data"), Base64.DEFAULT);
                    String message = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml(message + "：<img src='image' />", Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml(message + "：<img src='image' />", imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {
                }
                addListener(messageHolder, position);
                break;
            case "magic":
                try {
                    int magicid = mMessages.get(position).getInt("magicid");
                    // The path is relative, so imageGetter's remote branch loads it. For example,
                    // magicid 7 gives ".../magic/7.gif".
                    String magicpath = "/public/static/images/magic/" + magicid + ".gif";
                    String magicname = mMessages.get(position).getString("magicname");
                    String giftstr = String.format(mContext.getString(R.string.send_magic), magicname);
                    String gift = giftstr + "<img src='" + magicpath + "' />";
                    String message = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml(message + "：" + gift, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml(message + "：" + gift, imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {
                }
                addListener(messageHolder, position);
                break;
            case "hanhua":
                try {
                    String data = mMessages.get(position).getString("data");
                    ArrayList<String> tags = Utils.checkEmote(data);
                    // Expands emotes the same way as the message case, but starts with a fixed
                    // icon and puts the sender after a "--" separator.
                    String htmldata = "<img src='" + R.drawable.hanhua + "' /> ";
                    for (int i = 0; i < tags.size(); i++) {
                        String temp = data.substring(0, data.indexOf(tags.get(i)));
                        if (temp != "")
                            htmldata = htmldata + TextUtils.htmlEncode(temp);
                        String ename = "emote_" + tags.get(i).substring(1, tags.get(i).length() - 1).replace('/', '_');
                        int r = 0;
                        try {
                            r = mContext.getResources().getIdentifier(ename, "drawable", mContext
                                    .getPackageName());
                        } catch (Exception e) {
                        }
                        if (r > 0)
                            htmldata = htmldata + "<img src='" + r + "' />";
                        data = data.substring(temp.length() + tags.get(i).length());
                    }
                    if (!data.equals(""))
                        htmldata = htmldata + TextUtils.htmlEncode(data);
                    String userName = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml(htmldata + "--" + userName, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml(htmldata + "--" + userName, imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {
                }
                addListener(messageHolder, position);
                break;
            case "touzi":
                try {
                    // The "dianshu" value selects the drawable. For example, 4 looks up "touzi_4",
                    // and a missing drawable gives id 0 and no image.
                    String ename = "touzi_" + mMessages.get(position).getInt("dianshu");
                    int r = mContext.getResources().getIdentifier(ename, "drawable", mContext
                            .getPackageName());
                    String emoteTxt = "<img src='" + r + "' />";
                    String message = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml(message + "：" + emoteTxt, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml(message + "：" + emoteTxt, imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {
                }
                addListener(messageHolder, position);
                break;
            case "systemmsg":
                try {
                    String message = mMessages.get(position).getString("message");
                    // Sets the text directly instead of through setMessage, so neither the
                    // movement method nor textHeight is updated, and no images are resolved.
                    messageHolder.messageTxt.setText(Html.fromHtml(TextUtils.htmlEncode(message)));
                } catch (JSONException e) {
                }
                break;
            case "horn":
                try {
                    String userid = mMessages.get(position).getString("idx");
                    String nickname = mMessages.get(position).getString("nickname");
                    // Copies the horn fields into the keys that zuheUser reads. The stored item is
                    // changed permanently, so later binds see these keys as well.
                    mMessages.get(position).put("userID", userid);
                    mMessages.get(position).put("userid", userid);
                    mMessages.get(position).put("name", nickname);
                    String username = zuheUser(mMessages.get(position));
                    String htmldata = "<img src='" + R.drawable.laba_on + "' /> " + username;
                    String hornmessage = TextUtils.htmlEncode(mMessages.get(position).getString("content"));
                    String postTime = mMessages.get(position).getString("time");

                    // A "cox" value of "ernie" selects the layout with the fixed suffix and no
                    // colon after the name.
                    if (mMessages.get(position).has("cox") && mMessages.get(position).getString("cox").equals("ernie")) {
                        hornmessage = "<font color='#ffffff'> " + hornmessage + "</font><font color='#efefef'>，送幸运道具，得翻倍奖金！</font><font color='#efefef'>" + "   (" + postTime + ")</font>";
                        htmldata += hornmessage;
                    } else {
                        hornmessage = "<font color='#ffffff'>：" + hornmessage + "</font><font color='#efefef'>" + "   (" + postTime + ")</font>";
                        htmldata += hornmessage;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml(htmldata, Html.FROM_HTML_MODE_LEGACY, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml(htmldata, imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {
                }
                break;
            case "horntext":
                try {
                    String hornmessage = "<img src='" + R.drawable.laba_on + "' />";
                    // The content is appended without htmlEncode, so any markup inside it is
                    // parsed.
                    hornmessage += mMessages.get(position).getString("content");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml(hornmessage, Html.FROM_HTML_MODE_LEGACY, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml(hornmessage, imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {
                }
                break;
            case "gonggao":
                try {
                    String gonggaoMessage = mMessages.get(position).getString("msg");
                    if (!mMessages.get(position).isNull("url"))
                        mMessages.get(position).getString("url");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The message text is not encoded either, so tags inside it take effect;
                        // no imageGetter is given.
                        messageHolder.setMessage(Html.fromHtml("<font color='#08E4FE'>" + mContext.getString(R.string.fangjiangonggao) + "</font><font color='#A953FF'>" + gonggaoMessage + "</font>", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        messageHolder.setMessage(Html.fromHtml("<font color='#08E4FE'>" + mContext.getString(R.string.fangjiangonggao) + "</font><font color='#A953FF'>" + gonggaoMessage + "</font>"));
                    }
                } catch (JSONException e) {
                }
                break;
            case "caitiao":
                try {
                    // The url becomes an img source, so imageGetter treats a digit string as a
                    // drawable id and anything else as a remote path.
                    String url = "<img src='" + mMessages.get(position).getString("url") + "' />";
                    String message = zuheUser(mMessages.get(position));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml(message + "：" + url, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml(message + "：" + url, imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {

                }
                addListener(messageHolder, position);
                break;
            case "ernie2":
                try {
                    // zuheUser prefers "nobleLevel" over "vlevel", so copying it here makes the
                    // sender badge use this level.
                    mMessages.get(position).put("nobleLevel", mMessages.get(position).getInt("vlevel"));
                    String name = mMessages.get(position).getString("giftname");
                    int frequency = mMessages.get(position).getInt("frequency");
                    int cishu2000 = mMessages.get(position).getInt("cishu2000");
                    int cishu1000 = mMessages.get(position).getInt("cishu1000");
                    int cishu500 = mMessages.get(position).getInt("cishu500");
                    int cishu50 = mMessages.get(position).getInt("cishu50");
                    int cishu10 = mMessages.get(position).getInt("cishu10");
                    String credit = mMessages.get(position).getString("credit");

                    String ernie_tip = "喜中“" + name + "”";

                    // Each multiplier count is added only when positive; each part ends with a
                    // full-width comma except the last.
                    if (frequency > 0)
                        ernie_tip += frequency + "个5000倍，";

                    if (cishu2000 > 0)
                        ernie_tip += cishu2000 + "个2000倍，";

                    if (cishu1000 > 0)
                        ernie_tip += cishu1000 + "个1000倍，";

                    if (cishu500 > 0)
                        ernie_tip += cishu500 + "个500倍，";

                    if (cishu50 > 0)
                        ernie_tip += cishu50 + "个50倍，";

                    if (cishu10 > 0)
                        ernie_tip += cishu10 + "个10倍";

                    ernie_tip += "，获得" + credit + "钻石！";
                    // Collapses the double comma left when the last count is zero. For example,
                    // frequency 1 and every other count 0 ends the text with comma plus comma
                    // before the credit part, and this reduces it to one.
                    ernie_tip = ernie_tip.replace("，，", "，");
                    String name_str = zuheUser(mMessages.get(position));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml("【中奖提示】 " + name_str + ernie_tip, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml("【中奖提示】 " + name_str + ernie_tip, imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {

                }
                addListener(messageHolder, position);
                break;
            case "hongbao":
                try {
                    JSONObject dataitem = mMessages.get(position);
                    String user = zuheUser(dataitem);

                    // hbtype 2 selects the second label; every other value keeps the first.
                    int hbtype = dataitem.getInt("hbtype");
                    String redbag = "发了一个普通红包";

                    if (hbtype == 2)
                        redbag = "发了一个口令红包";
                    int hongbaoid = dataitem.getInt("hongbaoid");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml("【红包提示】 " + user + redbag + "<img src='" + R.drawable.hongbao + "' /> ", Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml("【红包提示】 " + user + redbag + "<img src='" + R.drawable.hongbao + "' /> ", imageGetter, new DetailTagHandler(mContext)));
                    }
                    // Replaces the user-tap handler for this row; the next bind puts userClick
                    // back.
                    messageHolder.messageTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (hongbaoCaiInterface != null)
                                hongbaoCaiInterface.onclick(dataitem, hongbaoid);
                        }
                    });
                } catch (JSONException e) {

                }
                break;
            case "xizhongbaoxiang":
                try {
                    // Same level copy as ernie2, so zuheUser's badge uses "vlevel".
                    mMessages.get(position).put("nobleLevel", mMessages.get(position).getInt("vlevel"));
                    String dajiangUserName = mMessages.get(position).getString("dajiangName");
                    int roomid = mMessages.get(position).getInt("roomid");
                    // Read as a long, so an amount beyond the int range still parses.
                    long jiangjin = mMessages.get(position).getLong("jiangjin");
                    String xizhongbaoxiang = "在" + roomid + "房间幸运奖池中得" + dajiangUserName + "，共获得" + jiangjin + "钻石。";
                    String username = zuheUser(mMessages.get(position));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageHolder.setMessage(Html.fromHtml("【中奖提示】恭喜" + username + xizhongbaoxiang, Html.FROM_HTML_MODE_COMPACT, imageGetter, new DetailTagHandler(mContext)));
                    } else {
                        messageHolder.setMessage(Html.fromHtml("【中奖提示】恭喜" + username + xizhongbaoxiang, imageGetter, new DetailTagHandler(mContext)));
                    }
                } catch (JSONException e) {

                }
                addListener(messageHolder, position);
                break;
        }
    }

    /**
     * Stores on the holder the id that userClick will report. When both keys exist, "userID" wins
     * because it is read second.
     */
    private void addListener(ItemHolder messageHolder, int position) {
        if (position < mMessages.size()) {
            try {
                int userid = 0;
                if (mMessages.get(position).has("userid"))
                    userid = mMessages.get(position).getInt("userid");
                if (mMessages.get(position).has("userID"))
                    userid = mMessages.get(position).getInt("userID");
                messageHolder.userid = userid;
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * Acts only when there are more than 200 items, and then removes exactly the 100 oldest. For
     * example, 201 items become 101, and 500 become 400 after one call.
     */
    public void clear() {
        if (mMessages.size() > 200) {
            for (int i = 0; i < 100; i++)
                mMessages.remove(0);
            notifyItemRangeRemoved(0, 100);
            if (mOnClearListListener != null)
                mOnClearListListener.onFinish();
        }
    }

    /**
     * Removes every item from the shared list and notifies the RecyclerView of the whole range.
     */
    public void clearAll() {
        notifyItemRangeRemoved(0, mMessages.size());
        mMessages.clear();
    }


    /**
     * Each row keeps its TextView and the user id that taps report.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView messageTxt;
        public int userid = 0;
        private View.OnClickListener userClick;

        public ItemHolder(View itemView) {
            super(itemView);

            messageTxt = (TextView) itemView.findViewById(R.id.txt_chat_content);
            // Reads userid when tapped, not when created, so it reports the id set by the latest
            // bind of this row.
            userClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMessageClickListener != null && userid != 0) {
                        Log.e("messageAdapter:",userid+"");
                        mOnMessageClickListener.onMessageClick(v, userid);
                    }
                }
            };
            messageTxt.setOnClickListener(userClick);
            // roomType is read once, when the holder is built, to choose the background.
            if (roomType == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    messageTxt.setBackground(mContext.getResources().getDrawable(R.drawable.bg_danren_chat_text));
                } else {
                    messageTxt.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_danren_chat_text));
                }
            }
            // Sets the adapter-wide textHeight so that images parsed before any message is set
            // still have a height to scale to.
            textHeight = messageTxt.getLineHeight();
        }

        public void setMessage(Spanned msg) {
            if (messageTxt == null) {
                return;
            }
            // LinkMovementMethod lets ClickableSpans in the text receive taps.
            messageTxt.setMovementMethod(LinkMovementMethod.getInstance());
            messageTxt.setText(msg);
            // Refreshed after each message so that imageGetter's later remote loads scale to this
            // row's line height.
            textHeight = messageTxt.getLineHeight();
        }
    }

    // Builds the HTML prefix naming the sender (and the recipient, if any) of a chat item.
    private String zuheUser(JSONObject item) {
        // If any lookup throws, the method returns whatever was built so far: empty if the throw
        // comes before the sender markup is assembled.
        String user = "";
        try {
            String name;
            String richname;
            int nobleLevel;
            int vip;
            String showid;
            // "type" is required here; without it the prefix is empty.
            String type = item.getString("type");
            if (roomType == 1) {
                // The name falls back from "name" to "nickname", and then to a fixed placeholder.
                if (item.has("name"))
                    name = item.getString("name");
                else if (item.has("nickname"))
                    name = item.getString("nickname");
                else name = "c";
                // These ids are read only for their side effect of throwing when the value is not
                // numeric.
                if (item.has("userid"))
                    item.getInt("userid");
                else if (item.has("userID"))
                    item.getInt("userID");
                if (item.has("vlevel"))
                    nobleLevel = item.getInt("vlevel");
                else
                    nobleLevel = 0;
                // "nobleLevel" overrides "vlevel" when both are present.
                if (item.has("nobleLevel"))
                    nobleLevel = item.getInt("nobleLevel");
                // An explicit "vip" value is used as given; otherwise a positive red flag gives 2,
                // which is checked before the yellow flag, which gives 3.
                if (item.has("vip"))
                    vip = item.getInt("vip");
                else {
                    if (item.has("redVIP") && item.getInt("redVIP") > 0)
                        vip = 2;
                    else if (item.has("yellowVIP") && item.getInt("yellowVIP") > 0)
                        vip = 3;
                    else
                        vip = 0;
                }
                if (item.has("showid"))
                    showid = item.getString("showid");
                else
                    showid = "";
            } else {
                if (item.has("name"))
                    name = item.getString("name");
                else if (item.has("nickname"))
                    name = item.getString("nickname");
                else name = "c";
                if (item.has("userID"))
                    item.getInt("userID");
                else if (item.has("userid"))
                    item.getInt("userid");
                if (item.has("vlevel"))
                    nobleLevel = item.getInt("vlevel");
                else
                    nobleLevel = 0;
                if (item.has("nobleLevel"))
                    nobleLevel = item.getInt("nobleLevel");
                if (item.has("showid"))
                    showid = item.getString("showid");
                else
                    showid = "";
                // Other room types ignore any "vip" key and use only the color flags.
                if (item.has("redVIP") && item.getInt("redVIP") > 0)
                    vip = 2;
                else if (item.has("yellowVIP") && item.getInt("yellowVIP") > 0)
                    vip = 3;
                else
                    vip = 0;
            }

            if (nobleLevel < 0)
                nobleLevel = 0;
            richname = "rich_" + nobleLevel;
            int rinchResID = mContext.getResources().getIdentifier(richname, "drawable", mContext
                    .getPackageName());
            String vipStr = "";
            if (vip == 2) {
                vipStr = "<img src='" + R.drawable.vip2 + "' />";
            } else if (vip == 3) {
                vipStr = "<img src='" + R.drawable.vip3 + "' />";
            }
            user = "<img src='" + rinchResID + "' /> " + vipStr + " <font color='#08E4FE'>" + TextUtils.htmlEncode(name) + "(" + TextUtils.htmlEncode(showid) + ")" + "</font>";
            // The recipient is added when either recipient key is present and not null.
            if (!item.isNull("touserid") || !item.isNull("chattingUserID")) {
                int tovip;
                int tonobleLevel;
                String toname;
                String toshowid;

                if (roomType == 1) {

                    if (item.has("touserid"))
                        item.getInt("touserid");
                    if (item.has("chattingName"))
                        toname = item.getString("chattingName");
                    else
                        toname = "";
                    if (item.has("tonobleLevel"))
                        tonobleLevel = item.getInt("tonobleLevel");
                    else
                        tonobleLevel = 0;
                    if (item.has("tovip"))
                        tovip = item.getInt("tovip");
                    else
                        tovip = 0;
                    if (item.has("toshowid"))
                        toshowid = item.getString("toshowid");
                    else
                        toshowid = "";


                } else {
                    if (item.has("chattingUserID"))
                        item.getInt("chattingUserID");
                    if (item.has("chattingName"))
                        toname = item.getString("chattingName");
                    else
                        toname = "";
                    if (item.has("chattingNobleLevel"))
                        tonobleLevel = item.getInt("chattingNobleLevel");
                    else
                        tonobleLevel = 0;

                    if (item.has("chattingShowid"))
                        toshowid = item.getString("chattingShowid");
                    else
                        toshowid = "";

                    // Any non-null flag sets the recipient badge whatever its value, unlike the
                    // sender's check for a value above 0.
                    if (!item.isNull("chattingRedVIP"))
                        tovip = 2;
                    else if (!item.isNull("chattingYellowVIP"))
                        tovip = 3;
                    else
                        tovip = 0;

                }
                String torichname = "rich_" + tonobleLevel;
                int torinchResID = mContext.getResources().getIdentifier(torichname, "drawable", mContext
                        .getPackageName());
                String tovipStr = "";
                if (tovip == 2) {
                    tovipStr = "<img src='" + R.drawable.vip2 + "' /> ";
                } else if (tovip == 3) {
                    tovipStr = "<img src='" + R.drawable.vip3 + "' /> ";
                }
                String touser = "";
                // The joining word before the recipient depends on the item type: one for flower
                // and gift, one for magic, and a third for all others.
                if (type.equals("flower") || type.equals("gift"))
                    touser = mContext.getString(R.string.songgei);
                else if (type.equals("magic"))
                    touser = mContext.getString(R.string.gei);
                else
                    touser = mContext.getString(R.string.dui);
                touser += "<img src='" + torinchResID + "' /> " + tovipStr + "<font color='#08E4FE'>" + TextUtils.htmlEncode(toname) + "(" + TextUtils.htmlEncode(toshowid) + ")" + "</font>";
                user += touser;
            }

            Boolean siflag;

            if (!item.isNull("siflag"))
                siflag = item.getBoolean("siflag");
            else
                siflag = false;

            String says = mContext.getString(R.string.shuo);
            // These types show no speech verb after the names.
            if (type.equals("flower") || type.equals("gift") || type.equals("horn") || type.equals("hanhua") ||type.equals("ernie2") ||type.equals("hongbao"))
                says = "";
            // Whisper items use the whispered verb, even for the types cleared just above.
            if (siflag)
                says = mContext.getString(R.string.qiaoqiaoshuo);

            user += says;
        } catch (JSONException e) {
        }
        return user;
    }
}
