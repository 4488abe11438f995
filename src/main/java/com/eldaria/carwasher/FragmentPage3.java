/*
 * Shows the signed-in worker's profile, read from locally stored JSON, and links to profile
 * editing, password change and logout. onViewCreated pads the title bar, finds the views, fills
 * them through init and then wires the click listeners, so init runs once per view creation and
 * not on resume. init parses the stored user-info string, takes its nested "info" map, and fills
 * the name, ID-card code and phone fields; it loads the avatar only when a stored icon path is
 * longer than one character. onClick routes each tap to an activity or to a logout confirmation
 * dialog.
 */
package com.eldaria.carwasher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwasher.net.LocalDateManager;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.views.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPage3 extends Fragment implements View.OnClickListener {
    private Button btn_exit;
    private String m_name;
    private String IDcard;
    private List<Bitmap> bitmapList;

    private LinearLayout ll_1;
    private CircleImageView im_icon;
    private TextView ed_name;
    private TextView edit_idcardcode;
    private TextView ed_tel;
    private String phonenum;

    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView im_back;
    private LinearLayout ll_head;
    private LinearLayout ll_title;
    private LinearLayout ll_info;
    private LinearLayout xiugai;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_personal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
        int top = MyWindowUtil.getTop(getActivity());
        ll_title.setPadding(0, top, 0, 0);
        findviews(view);
        init();
        listners();
    }

    void findviews(View view) {
        ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
        ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
        xiugai = (LinearLayout) view.findViewById(R.id.xiugai);
        im_icon = (CircleImageView) view.findViewById(R.id.im_icon);
        ed_name = (TextView) view.findViewById(R.id.ed_name);
        edit_idcardcode = (TextView) view.findViewById(R.id.edit_idcardcode);
        ed_tel = (TextView) view.findViewById(R.id.ed_tel);
        btn_exit = (Button) view.findViewById(R.id.btn_exit);
    }

    /**
     * Both maps start empty so that a parse failure leaves something safe to test. If Gson throws,
     * `map` stays empty. If `info` is null, Gson returns null and the later map.get throws, which
     * the generic catch absorbs.
     */
    void init() {
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, Object> map2 = new HashMap<String, Object>();
        String info = LocalDateManager.getUserInfo(getActivity());
        Gson gson = new Gson();
        try {
            map = gson.fromJson(info, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (JsonSyntaxException e1) {

            e1.printStackTrace();
        }
        // A ClassCastException, when "info" is not an object, or the null-map exception above is
        // caught here. In either case map2 keeps its empty default.
        try {
            map2 = (Map<String, Object>) map.get("info");
        } catch (Exception e) {

            e.printStackTrace();
        }

        // map2 is null when the stored JSON has no "info" key, and then every field keeps its
        // layout default.
        if (map2 != null && map2.size() > 0) {
            String path = LocalDateManager.getIconNetPath(getActivity());
            // A path of 0 or 1 characters is treated as having no icon.
            if (path != null && path.length() > 1) {
                imageLoader.displayImage(path, im_icon, options);
            }

            m_name = (String) map2.get("w_name");
            // "".endsWith(x) is true only when x is empty, so a null or empty name shows a blank
            // field. The same test is repeated for the ID card and the phone.
            if (m_name == null || "".endsWith(m_name)) {
                ed_name.setText("");
            } else
                ed_name.setText(m_name);
            IDcard = (String) map2.get("w_cardcode");
            if (IDcard == null || "".endsWith(IDcard)) {
                edit_idcardcode.setText("");
            } else
                edit_idcardcode.setText(IDcard);
            phonenum = (String) map2.get("w_phone");
            if (phonenum == null || "".endsWith(phonenum)) {
                ed_tel.setText("");
            } else
                ed_tel.setText(phonenum);
        }
    }

    void listners() {
        btn_exit.setOnClickListener(this);
        ll_info.setOnClickListener(this);
        xiugai.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_info:
                Intent intent = new Intent();
                intent.setClass(getActivity(), Activity_Personal_Update.class);
                startActivity(intent);
                break;
            case R.id.xiugai:
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), Activity_Update_Password.class);
                startActivity(intent1);
                break;
            case R.id.btn_exit:
                // The button labelled 确定 is set as the negative button and opens the login screen.
                // The other button's handler is empty, so it only closes the dialog. This fragment
                // itself clears no stored login data.
                new AlertDialog.Builder(getActivity()).setTitle("警告")
                        .setMessage("是否退出登陆")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(getActivity(), Activity_Login.class);
                                startActivity(intent);
                            }
                        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
                break;
            default:
                break;
        }
    }


}
