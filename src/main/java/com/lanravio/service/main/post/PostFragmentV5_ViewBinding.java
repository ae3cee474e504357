/*
 * Binds the views of a PostFragmentV5 layout onto the fragment's fields and wires three click
 * handlers, in ButterKnife's generated style. The constructor looks up each view by id in the
 * given root. When a view is absent or of the wrong type, the failure message names the quoted
 * field. unbind reverses this: it nulls every field the constructor set and detaches the
 * listeners. The three clickable views are kept in private fields only so that unbind can clear
 * their listeners.
 */
package com.lanravio.service.main.post;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanravio.service.widget.NumberAnimTextView;
import com.lanravio.service.widget.flycotab.CommonTabLayout;
import com.fanstracker.like.follower.fans.app.R;

public class PostFragmentV5_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private PostFragmentV5 target;

  private View helpView;

  private View userInfoView;

  private View loginTipView;

  public PostFragmentV5_ViewBinding(final PostFragmentV5 target, View source) {
    this.target = target;

    // Reused for each clickable view: it holds the raw lookup so the same view can be cast into a
    // field and also given a listener.
    View view;
    target.coinNum = Utils.findRequiredViewAsType(source, R.id.a8o, "field 'coinNum'", NumberAnimTextView.class);
    target.ivNavGold = Utils.findRequiredViewAsType(source, R.id.wh, "field 'ivNavGold'", ImageView.class);
    target.llCoinWrapper = Utils.findRequiredViewAsType(source, R.id.tg, "field 'llCoinWrapper'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.nc, "field 'help' and method 'helpPop'");
    target.help = Utils.castView(view, R.id.nc, "field 'help'", FrameLayout.class);
    helpView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so rapid taps on
    // help call helpPop once rather than several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.helpPop();
      }
    });
    target.tvNickName = Utils.findRequiredViewAsType(source, R.id.a9h, "field 'tvNickName'", TextView.class);
    target.tvFollower = Utils.findRequiredViewAsType(source, R.id.a91, "field 'tvFollower'", TextView.class);
    target.tvLike = Utils.findRequiredViewAsType(source, R.id.a9a, "field 'tvLike'", TextView.class);
    target.clTitle = Utils.findRequiredViewAsType(source, R.id.ft, "field 'clTitle'", ConstraintLayout.class);
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.aa9, "field 'userIcon'", ImageView.class);
    target.tvVideos = Utils.findRequiredViewAsType(source, R.id.a_d, "field 'tvVideos'", TextView.class);
    target.llUserIcon = Utils.findRequiredViewAsType(source, R.id.tx, "field 'llUserIcon'", LinearLayout.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.aa6, "field 'userName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tl, "field 'llLoginTip' and method 'toLogin'");
    target.llLoginTip = Utils.castView(view, R.id.tl, "field 'llLoginTip'", LinearLayout.class);
    loginTipView = view;
    // The login tip and the user info layout both route to toLogin, so either view starts the same
    // login flow.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toLogin();
      }
    });
    target.llLoginInfo = Utils.findRequiredViewAsType(source, R.id.tk, "field 'llLoginInfo'", ConstraintLayout.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.k1, "field 'etUserName'", EditText.class);
    target.prdViewPager = Utils.findRequiredViewAsType(source, R.id.zl, "field 'prdViewPager'", ViewPager2.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.a5a, "field 'tabLayout'", CommonTabLayout.class);
    view = Utils.findRequiredView(source, R.id.aa5, "field 'userInfoLayout' and method 'toLogin'");
    target.userInfoLayout = Utils.castView(view, R.id.aa5, "field 'userInfoLayout'", RelativeLayout.class);
    userInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toLogin();
      }
    });
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.a7l, "field 'topLayout'", LinearLayout.class);
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.a17, "field 'rootLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Copied into a local so this.target can be nulled before the fields are cleared; a second
    // unbind then throws instead of silently running again.
    PostFragmentV5 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coinNum = null;
    target.ivNavGold = null;
    target.llCoinWrapper = null;
    target.help = null;
    target.tvNickName = null;
    target.tvFollower = null;
    target.tvLike = null;
    target.clTitle = null;
    target.userIcon = null;
    target.tvVideos = null;
    target.llUserIcon = null;
    target.userName = null;
    target.llLoginTip = null;
    target.llLoginInfo = null;
    target.etUserName = null;
    target.prdViewPager = null;
    target.tabLayout = null;
    target.userInfoLayout = null;
    target.topLayout = null;
    target.rootLayout = null;

    // Listeners are removed because the anonymous listeners capture target, so leaving them on the
    // views would keep the fragment reachable after unbind.
    helpView.setOnClickListener(null);
    helpView = null;
    loginTipView.setOnClickListener(null);
    loginTipView = null;
    userInfoView.setOnClickListener(null);
    userInfoView = null;
  }
}
