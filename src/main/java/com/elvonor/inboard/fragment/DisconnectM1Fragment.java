/*
 * Screen for a disconnected board. One button opens the connect instructions, a link opens a
 * product web page, and a long press on the status text shares the connection debug log.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;
import butterknife.OnLongClick;

import com.elvonor.inboard.FSApp;
import com.elvonor.inboard.R;

public class DisconnectM1Fragment extends BaseFragment {

  @Override
  @OnClick(R.id.btnHowToConnect)
  void btnHowToConnectClicked() {
    mainActivity.openConnectInstructionFragment();
  }

  @Override
  @OnClick(R.id.txvLearnMore)
  void btnLearnMoreClicked() {
    // The page opens through mainActivity; this fragment only supplies the address.
    mainActivity.openWebPage("https://www.board-maker.example/products/m1-electric-skateboard");
  }

  @OnLongClick(R.id.textViewM1Disconnected)
  boolean onTextViewM1DisconnectedLongClick() {
    FSApp.shareConnectionDebugLog(getContext());
    return true;
  }

  @Override
  protected int getContainerViewId() {
    return R.layout.disconnect_bluetooth_fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Adds nothing to the base class's view and returns it unchanged.
    final View view = super.onCreateView(inflater, container, savedInstanceState);

    return view;
  }
}
