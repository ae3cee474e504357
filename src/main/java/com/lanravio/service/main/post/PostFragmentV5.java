/*
 * Inflates the post layout and, on every resume, refreshes the coin count from AccountManager and
 * switches between the login tip and the TikTok user card. The TikTok session is created in
 * onCreate, before any view exists, and is read again on each onResume, so a login made on another
 * screen shows on return. helpPop opens the help dialog and toLogin opens the login screen. The
 * unbinder made in onCreateView is released in onDestroyView.
 */
package com.lanravio.service.main.post;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.fanstracker.like.follower.fans.app.R;
import com.lanravio.service.AccountManager;
import com.lanravio.service.InsLoginActivity;
import com.lanravio.service.LaunchLoginActivity;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.tiktok.TikTokSessionNew;
import com.lanravio.service.tiktok.TikTokUserInfoNew;
import com.lanravio.service.utils.LoginTypeChecker;
import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.flycotab.CommonTabLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The post page's account part: coin balance, the logged-in TikTok user or the login tip, help.
 * PostFragmentV5_ViewBinding fills the view fields.
 */
public class PostFragmentV5 extends Fragment {
    /**
     * These view fields are valid only between onCreateView and onDestroyView.
     */
    NumberAnimTextView coinNum;
    ImageView ivNavGold;
    LinearLayout llCoinWrapper;
    FrameLayout help;
    TextView tvNickName;
    TextView tvFollower;
    TextView tvLike;
    ConstraintLayout clTitle;
    ImageView userIcon;
    TextView tvVideos;
    LinearLayout llUserIcon;
    TextView userName;
    LinearLayout llLoginTip;
    ConstraintLayout llLoginInfo;
    EditText etUserName;
    ViewPager2 prdViewPager;
    CommonTabLayout tabLayout;
    RelativeLayout userInfoLayout;
    LinearLayout topLayout;
    LinearLayout rootLayout;

    /**
     * Created once per fragment in onCreate and read again on every resume.
     */
    TikTokSessionNew tikTokSession;
    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tikTokSession = new TikTokSessionNew(requireContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post, container, false);
        // The returned Unbinder is kept so onDestroyView can release the view references.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppSettings.User user = AccountManager.getInstance().getUser();
        // The coin count keeps its old text when AccountManager has no user.
        if (user != null) {
            coinNum.setText(String.valueOf(user.coins));
        }
        TikTokUserInfoNew.UserInfo info = tikTokSession.getUserInfo();
        // With no stored user info, the login tip shows and the user card hides; with info, the
        // two swap.
        llLoginTip.setVisibility(info == null ? View.VISIBLE : View.GONE);
        llLoginInfo.setVisibility(info == null ? View.GONE : View.VISIBLE);
        // The card is filled only when both the user and the stats are present; otherwise its
        // views keep their earlier content.
        if (info != null && info.getUser() != null && info.getStats() != null) {
            String avatar = info.getUser().getAvatarMedium();
            // A null avatar URL clears the image instead of being parsed.
            userIcon.setImageURI(avatar == null ? null : Uri.parse(avatar));
            tvNickName.setText(info.getUser().getNickname());
            userName.setText("@" + info.getUser().getUniqueId());
            tvFollower.setText(info.getStats().getFollowerCount());
            tvLike.setText(info.getStats().getHeartCount());
            tvVideos.setText(info.getStats().getVideoCount());
        }
    }

    void helpPop() {
        // The only button has a null listener, so it just closes the dialog.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.post_help_title)
                .setMessage(R.string.post_help_text)
                .setPositiveButton(R.string.post_help_ok, null)
                .show();
    }

    /**
     * The same choice MainActivity makes for "toLoginEvent": LoginTypeChecker picks the Instagram
     * login or the launch login.
     */
    void toLogin() {
        startActivity(new Intent(requireContext(),
                LoginTypeChecker.isInstagram() ? InsLoginActivity.class : LaunchLoginActivity.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references, so the fields above must not be used after this point.
        unbinder.unbind();
    }
}
