/*
 * Connects HajjFirstFragment to HajjFirstHandler. The public actions post numbered Messages that
 * the handler processes on its own thread. startHajjMain swaps the main container over to a
 * HajjTripFragment. Two private AsyncTasks simulate a download: they count from 0 to 100 in steps
 * of 250 ms, push each percentage to the fragment's progress widgets, and on finish restore the
 * download button. TestLoading also records the download as done and moves on to the trip screen.
 */
package com.samsung.msci.aceh.module.hajjumrah.controller;

import android.os.AsyncTask;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.Factory;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjFirstFragment;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjFirstHandler;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjTripFragment;

public class HajjFirstController {

    private HajjFirstFragment fragment;
    private HajjFirstHandler handler;

    /**
     * Each setter assigns only when CommonUtility.throwNullMessage returns true. Otherwise the
     * field stays unset and later getHandler() or getFragment() calls see null.
     */
    public HajjFirstController(HajjFirstHandler handler, HajjFirstFragment fragment) {
        setFragment(fragment);
        setHandler(handler);
    }

    public void dismissDialog() {
        Message msg = new Message();
        // sendMessage queues the message rather than running it. The meaning of each what code (15
        // here, then 11, 14, 16, 13 and 12 below) is decided by HajjFirstHandler.
        msg.what = 15;
        getHandler().sendMessage(msg);
    }

    public void showPopupDialog() {
        Message msg = new Message();
        msg.what = 11;
        getHandler().sendMessage(msg);
    }


    private void testLoading() {
        // The string argument is ignored by doInBackground. The running task is handed to the
        // fragment through setActiveDownload.
        getFragment().setActiveDownload(new TestLoading().execute("aneh"));
    }

    /**
     * Without AlertDialog we use the custom hajjProgressBar to execute it
     */
    private void testLoadingWithCustomProgressBar() {
        getFragment().setActiveDownload(new TestLoading2().execute("aneh"));
    }

    public void download() {
        Message message = new Message();
        message.what = 14;
        getHandler().sendMessage(message);
    }

    public void changeToQuranLook() {
        Message message = new Message();
        message.what = 16;
        getHandler().sendMessage(message);
    }

    public void singleClick() {
        Message message = new Message();
        message.what = 13;
        getHandler().sendMessage(message);
    }

    public void cancelDownload() {
        Message message = new Message();
        message.what = 12;
        getHandler().sendMessage(message);
    }

    /**
     * Replaces the existing component with a new {@link HajjTripFragment}
     */
    public void startHajjMain() {
        FragmentTransaction fmTrans =
                Factory.getInstance().createFragmentTransaction(getFragment().getActivity());
        HajjTripFragment hajjTripFragment = new HajjTripFragment();
        // Replaces whatever sits in the main container. commit() schedules the change rather than
        // applying it at once.
        fmTrans.replace(R.id.fl_hajj_main_activity, hajjTripFragment);
        fmTrans.commit();
    }


    public HajjFirstFragment getFragment() {
        return fragment;
    }

    public void setFragment(HajjFirstFragment fragment) {
        if (CommonUtility.throwNullMessage(fragment)) {
            this.fragment = fragment;
        }
    }

    public HajjFirstHandler getHandler() {
        return handler;
    }

    public void setHandler(HajjFirstHandler handler) {
        if (CommonUtility.throwNullMessage(handler)) {
            this.handler = handler;
        }
    }

    private int fileDownloadStatus(int status) {
        // Both loops call this only while status is below 100, so each call adds 1. For example 0
        // becomes 1 and 99 becomes 100. A full run takes 100 steps of 250 ms, about 25 seconds.
        return status <= 100 ? status + 1 : 100;
    }


    private class TestLoading2 extends AsyncTask<String, Integer, Boolean> {
        private int ProgressBarStatus = 0;

        @Override
        protected Boolean doInBackground(String... strings) {
            // There is no isCancelled() check here, so this task always runs to 100.
            while (ProgressBarStatus < 100) {
                ProgressBarStatus = fileDownloadStatus(ProgressBarStatus);
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // publishProgress hands the value to onProgressUpdate, which runs on the UI
                // thread.
                publishProgress(ProgressBarStatus);
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            String desc = "Unduh " + values[0] + " %";
            // Shows the percentage, for example "Unduh 42 %", in the notification dialog title and
            // sets the green bar to the same value.
            getFragment().getNotifdialog().getTvLoginTitle().setText(desc);
            getFragment().getGreenProgressBar().setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread after the loop ends. It hides the progress area, restores the
            // button background and clickability, and shows the Unduh button.
            getFragment().getHajjProgressbarContainer().setVisibility(View.GONE);
            getFragment().getButtonDownload().setBackground(
                    getFragment().getActivity().getResources().
                            getDrawable(R.drawable.hajj_single_button_bg_selector));
            getFragment().getButtonDownload().setClickable(true);
            getFragment().getHajjButtonUnduh().setVisibility(View.VISIBLE);
        }
    }

    private class TestLoading extends AsyncTask<String, Integer, Boolean> {
        private int ProgressBarStatus = 0;

        @Override
        protected Boolean doInBackground(String... strings) {
            // Checks isCancelled() on each step, so cancelling stops the count early. A cancelled
            // AsyncTask skips onPostExecute, which means the download flag is not set and no
            // screen change happens.
            while (ProgressBarStatus < 100 && !isCancelled()) {
                ProgressBarStatus = fileDownloadStatus(ProgressBarStatus);
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(ProgressBarStatus);
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            String desc = "Unduh " + values[0] + " %";
            getFragment().getProgressDesc().setText(desc);
            getFragment().getProgressBar().setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            getFragment().getHajjProgressbarContainer().setVisibility(View.GONE);
            getFragment().getButtonDownload().setBackgroundResource(R.drawable.hajj_single_button_bg_selector);
            getFragment().getButtonDownload().setClickable(true);
            getFragment().getHajjButtonUnduh().setVisibility(View.VISIBLE);
            // The downloaded flag is stored before startHajjMain replaces this screen with the
            // trip fragment.
            DownloadUtility.setAlreadyDownload(getFragment().getActivity(), true);
            /**
             * Changing the view with new fragment
             */
            getFragment().getController().startHajjMain();
        }
    }


}
