/*
 * Tracks one progress dialog and one alert dialog for the current activity, with all state held in
 * static fields guarded by lock. Progress display is counted: each show call raises
 * progressDialogCount and restarts a Timer, each close call lowers it, and the dialog is dismissed
 * once the count would fall below one or when the timer fires. The alert helpers first call
 * closeDialog, then configure an AlertDialog.Builder with default button texts and listeners, and
 * hand the show call to UiThreadUtil.runOnUiThread, storing the result in mAlertDialog so a later
 * close can dismiss it. When a JsResult is passed, every path that ends without a shown dialog,
 * and the dismissal of a shown one, calls result.cancel().
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;

import com.ixrorio.hsp.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public final class DialogManager {
  private static final String TAG = "DialogManager";

  /**
   * Single monitor for every static field here; it is taken on callers' threads, inside runnables
   * posted to the UI thread and on the Timer thread in ProgressTimerTask. It is package-private,
   * as is mAlertDialog.
   */
  static final Object lock = new Object[0];
  /**
   * Last alert dialog shown through the storing paths; closeAlertDialog dismisses and clears it.
   * Dialogs shown by dialogShow are never stored here.
   */
  static AlertDialog mAlertDialog;
  private static ProgressDialog mProgressDialog;

  /**
   * Fallback for null button listeners; it only dismisses the dialog, so a button given no
   * listener still closes it.
   */
  private static final DialogInterface.OnClickListener dummyListener = new DummyListener();

  /**
   * Milliseconds before ProgressTimerTask closes the progress dialog when showProgressDialog is
   * given a timeOut of 0.
   */
  private static final long PROGRESS_TIMER_DELAY_TIME = 10000L;

  private static Timer progressTimer = null;
  /**
   * Number of showProgressDialog calls not yet matched by closeProgressDialog;
   * closeAllProgressDialog resets it to 0.
   */
  private static int progressDialogCount = 0;

  private DialogManager() {
  }
  
  /**
   * Progress state is cleared synchronously on the calling thread, while the alert dismissal is
   * only posted to the UI thread, so mAlertDialog may still be set when this returns.
   */
  public static void closeDialog() {
    Log.v(TAG, "closeDialog() ");
    closeAllProgressDialog();
    closeAlertDialog();
  }

  /**
   * Counted close: a count of 3 becomes 2 and the dialog stays; a count of 1 or 0 closes
   * everything and sets the count to 0.
   */
  public static void closeProgressDialog() {
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        synchronized(lock) {
          Log.v(TAG, "closeProgressDialog() START: " + progressDialogCount);
          if(progressDialogCount > 1) {
            progressDialogCount -= 1;
          } else {
            closeAllProgressDialog();
          }
          Log.v(TAG, "closeProgressDialog() END: " + progressDialogCount);
        }
      }
    });
  }

  /**
   * Runs directly on whatever thread calls it, including the Timer thread through
   * ProgressTimerTask; unlike the other close methods it does not post to the UI thread.
   */
  public static void closeAllProgressDialog() {
    synchronized (lock) {
      Log.v(TAG, "closeAllProgressDialog() START: " + progressDialogCount);
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        Log.v(TAG, "closeAllProgressDialog() : close progress dialog");
        // A failing dismiss is swallowed so the fields below are still reset.
        try {
          mProgressDialog.dismiss();
        } catch (Exception e) {}
      }
      // Clearing the reference, count and timer together means the next showProgressDialog starts
      // from count 1 with a new dialog.
      mProgressDialog = null;
      progressDialogCount = 0;
      
      // Cancelling the pending timer keeps a stale ProgressTimerTask from closing a dialog opened
      // later.
      if(progressTimer != null) {
        progressTimer.cancel();
        progressTimer = null;
      }
      Log.v(TAG, "closeAllProgressDialog() END: " + progressDialogCount);
    }
  }

  /**
   * Posted to the UI thread; the field is nulled whether or not the dialog was showing or the
   * dismiss threw.
   */
  public static void closeAlertDialog() {
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        synchronized (lock) {
          Log.v(TAG, "closeAlertDialog() START");
          if (mAlertDialog != null && mAlertDialog.isShowing()) {
            Log.v(TAG, "closeAlertDialog() : close alser dialog");
            try {
              mAlertDialog.dismiss();
            } catch (Exception e) {}
          }
          mAlertDialog = null;
          Log.v(TAG, "closeAlertDialog() END");
        }
      }
    });
  }

  /**
   * These overloads fill in no title, the shared progress message resource, cancelable true and a
   * timeOut of 0, which selects the 10-second default.
   */
  public static void showProgressDialog() {
    DialogManager.showProgressDialog(null,
        ResourceUtil.getString("hsp.common.progress.message"), true);
  }

  public static void showProgressDialog(boolean cancelable) {
    DialogManager.showProgressDialog(null,
        ResourceUtil.getString("hsp.common.progress.message"), cancelable);
  }

  public static void showProgressDialog(String title, String message) {
    DialogManager.showProgressDialog(title, message, true);
  }

  public static void showProgressDialog(String title, String message,
      boolean cancelable) {
    DialogManager.showProgressDialog(title, message, cancelable, 0);
  }

  /**
   * timeOut is in milliseconds and is used as given unless it is 0, which selects
   * PROGRESS_TIMER_DELAY_TIME.
   */
  public static void showProgressDialog(final String title,
		  final String message, final boolean cancelable,
      final long timeOut) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        synchronized (lock) {
          Log.v(TAG, "showProgressDialog() START: " + progressDialogCount);
          // While the launcher activity is finishing, nothing is shown and the count is not
          // raised.
          if(HSPUiLauncher.getInstance().isFinishing()) {
            Log.v(TAG, "HSP Activity is finishing");
            return;
          }
         
          // The count rises even when an alert is showing or no activity is available, so each
          // call still needs a matching closeProgressDialog.
          progressDialogCount += 1;
          // While a stored alert dialog is showing, no timer is started and no progress dialog is
          // created on top of it.
          if (mAlertDialog == null || !mAlertDialog.isShowing()) {
            // Each call replaces the timer, so the timeout runs from the latest call: with the
            // default, shows at 0 s and 4 s close everything at 14 s, whatever the count.
            if (progressTimer != null) {
              progressTimer.cancel();
            }
            progressTimer = new Timer();
            if (timeOut == 0) {
              progressTimer.schedule(new ProgressTimerTask(),
                  PROGRESS_TIMER_DELAY_TIME);
            } else {
              progressTimer.schedule(new ProgressTimerTask(), timeOut);
            }

            // One ProgressDialog instance is kept; nested calls reuse the showing one and their
            // own title, message and cancelable values are not applied.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
              Activity activity = ResourceUtil.getActivity();
              if (activity != null) {
                mProgressDialog = new ProgressDialog(activity);
                if (title != null) {
                  mProgressDialog.setTitle(title);
                }
                if (message != null) {
                  mProgressDialog.setMessage(message);
                }
                mProgressDialog.setCancelable(cancelable);
                // show can throw if the activity window is gone; the failure is ignored and
                // mProgressDialog keeps the unshown instance.
                try {
                  mProgressDialog.show();
                } catch (Exception e) {}
              }
            }
          }
          Log.v(TAG, "showProgressDialog() END: " + progressDialogCount);
        }
      }
    });
  }

  /**
   * Fires on the Timer's own thread and closes the progress dialog whatever progressDialogCount
   * is.
   */
  private static class ProgressTimerTask extends TimerTask {
    @Override
    public void run() {
      synchronized(lock) {
        Log.d(TAG, "ProgressTimerTask.run(): " + progressDialogCount);
        // The Timer whose task is running is cancelled, which ends its thread after this task,
        // and nulled before closeAllProgressDialog so that method does not cancel it again.
        if (progressTimer != null) progressTimer.cancel();
        progressTimer = null;
        closeAllProgressDialog();
      }
    }
  }

  /**
   * Shows a caller-configured builder as the stored alert without closing any current dialog
   * first; if show throws, mAlertDialog keeps its previous value.
   */
  public static void showAlertDialog(final AlertDialog.Builder builder) {
    UiThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
        synchronized (lock) {
          Log.v(TAG, "showAlertDialog()");
          if(HSPUiLauncher.getInstance().isFinishing()) {
            Log.v(TAG, "HSP Activity is finishing");
            return;
          }
          try {
            mAlertDialog = builder.show();
          } catch (Exception e) {}
          Log.v(TAG, "showAlertDialog() END");
        }
      }
    });
  }

  /**
   * These overloads pass null for whichever of title, buttonName and result they omit; the
   * five-argument form fills in the defaults.
   */
  public static void showAlertDialogWithOkButton(String message,
      DialogInterface.OnClickListener okListener, final JsResult result) {
    DialogManager.showAlertDialogWithOkButton(null, message, null, okListener,
        result);
  }

  public static void showAlertDialogWithOkButton(String message,
      DialogInterface.OnClickListener okListener) {
    DialogManager.showAlertDialogWithOkButton(null, message, null, okListener,
        null);
  }

  public static void showAlertDialogWithOkButton(String title, String message,
      DialogInterface.OnClickListener okListener) {
    DialogManager.showAlertDialogWithOkButton(title, message, null, okListener,
        null);
  }

  public static void showAlertDialogWithOkButton(String title, String message,
      String buttonName, DialogInterface.OnClickListener okListener) {
    DialogManager.showAlertDialogWithOkButton(title, message, buttonName,
        okListener, null);
  }

  /**
   * Setup runs on the caller's thread under lock and only builder.show() is posted to the UI
   * thread. closeDialog runs before the builder is made, so the progress dialog and its timer are
   * already gone at that point.
   */
  public static void showAlertDialogWithOkButton(String title, String message,
      String buttonName, DialogInterface.OnClickListener okListener, final JsResult result) {
    synchronized (lock) {
      Log.v(TAG, "showAlertDialogWithOkButton()");
      if(HSPUiLauncher.getInstance().isFinishing()) {
        Log.v(TAG, "HSP Activity is finishing");
        if (result != null) result.cancel();
        return;
      }
      closeDialog();
       
      Activity activity = ResourceUtil.getActivity();
      if (activity == null) {
        if (result != null) result.cancel();
        return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      if (title != null) {
        builder.setTitle(title);
      }
      builder.setMessage(message);

      // A null listener becomes dummyListener and a null buttonName becomes the positive-button
      // resource text.
      if (okListener == null) {
        okListener = dummyListener;
      }

      if (buttonName == null) {
        buttonName = ResourceUtil.getString("hsp.common.alert.positive.button");
      }
      builder.setPositiveButton(buttonName, okListener);
      // Not cancelable, so the back key does not close it and the dialog ends through its single
      // button.
      builder.setCancelable(false);
      
      UiThreadUtil.runOnUiThread(new Runnable() {
          public void run() {
            synchronized (lock) {
              try {
                mAlertDialog = builder.show();
                // The JsResult is settled with cancel on any dismissal, whichever way the dialog
                // closes; if show fails it is cancelled in the catch instead.
                if(result != null) {
                  mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                      @Override
                      public void onDismiss(DialogInterface dialog) {
                        result.cancel();
                      }
                    });
                }
              } catch (Exception e) {
                if (result != null) result.cancel();
              }
            }
          }
        });
    }
  }

  /**
   * These overloads pass null for title, button names, back-key listener and, where omitted, the
   * JsResult.
   */
  public static void showAlertDialogWithOkCancelButton(String message,
      DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
      final JsResult result) {
    DialogManager.showAlertDialogWithOkCancelButton(null, message, null,
        okListener, null, cancelListener, null, result);
  }
  
  public static void showAlertDialogWithOkCancelButton(String message,
      DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
    DialogManager.showAlertDialogWithOkCancelButton(null, message, null,
        okListener, null, cancelListener, null, null);
  }

  public static void showAlertDialogWithOkCancelButton(String title,
      String message, DialogInterface.OnClickListener okListener,
      DialogInterface.OnClickListener cancelListener) {
    DialogManager.showAlertDialogWithOkCancelButton(title, message, null,
        okListener, null, cancelListener, null, null);
  }

  public static void showAlertDialogWithOkCancelButton(String message,
      String buttonName1, DialogInterface.OnClickListener listener1, String buttonName2,
      DialogInterface.OnClickListener listener2) {
    DialogManager.showAlertDialogWithOkCancelButton(null, message, buttonName1,
        listener1, buttonName2, listener2, null, null);
  }

  /**
   * Like the OK-only variant, but with two buttons, an optional back-key listener and
   * cancelability chosen from buttonName2.
   */
  public static void showAlertDialogWithOkCancelButton(String title,
      String message, String buttonName1, DialogInterface.OnClickListener listener1,
      String buttonName2, DialogInterface.OnClickListener listener2,
      final DialogInterface.OnCancelListener backKeyListener, final JsResult result) {
    synchronized(lock) {
      Log.v(TAG, "showAlertDialogWithOkCancelButton()");
      if(HSPUiLauncher.getInstance().isFinishing()) {
        Log.v(TAG, "HSP Activity is finishing");
        if (result != null) result.cancel();
        return;
      }
      closeDialog();
      
      Activity activity = ResourceUtil.getActivity();
      if (activity == null) {
        if (result != null) result.cancel();
        return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // Cancelability is decided from buttonName2 before the default negative text is filled in
      // below; moving the defaults above this check would make every call non-cancelable.
      if (buttonName2 == null) { // 1 button mode
        builder.setCancelable(true);
      } else { // 2 button mode
        builder.setCancelable(false);
      }

      if (title != null) {
        builder.setTitle(title);
      }
      builder.setMessage(message);

      if (listener1 == null) {
        listener1 = dummyListener;
      }

      if (listener2 == null) {
        listener2 = dummyListener;
      }

      if (buttonName1 == null) {
        buttonName1 = ResourceUtil.getString("hsp.common.alert.positive.button");
      }

      if (buttonName2 == null) {
        buttonName2 = ResourceUtil.getString("hsp.common.alert.negative.button");
      }
      builder.setPositiveButton(buttonName1, listener1);
      builder.setNegativeButton(buttonName2, listener2);

      // A caller back-key listener replaces the default one; the default cancels the JsResult when
      // one was given, and otherwise runs closeDialog.
      if(backKeyListener != null) {
        builder.setOnCancelListener(backKeyListener);
      } else {
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if(result == null) {
              closeDialog();
            } else {
              result.cancel();
            }
          }
        });
      }
      
      UiThreadUtil.runOnUiThread(new Runnable() {
        public void run() {
          synchronized (lock) {
            try {
              mAlertDialog = builder.show();
              if(result != null) {
                mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                      result.cancel();
                    }
                  });
              }
            } catch (Exception e) {
              if (result != null) result.cancel();
            }
          }
        }
      });
    }
  }

  /**
   * Variant with no title or JsResult: it is always cancelable, and without a backKeyListener no
   * cancel listener is set at all.
   */
  public static void showAlertDialogWithOkCancelButton(String message,
      String buttonName1, DialogInterface.OnClickListener listener1, String buttonName2,
      DialogInterface.OnClickListener listener2, final DialogInterface.OnCancelListener backKeyListener) {
    synchronized (lock) {
      Log.d(TAG, "showAlertDialogWithOkCancelButton()");
      if(HSPUiLauncher.getInstance().isFinishing()) {
        Log.d(TAG, "HSP Activity is finishing");
        return;
      }
      closeDialog();
       
      Activity activity = ResourceUtil.getActivity();
      if (activity == null) {
        return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setCancelable(true);
      builder.setMessage(message);

      if (listener1 == null) {
        listener1 = dummyListener;
      }

      if (listener2 == null) {
        listener2 = dummyListener;
      }

      if (buttonName1 == null) {
        buttonName1 = ResourceUtil.getString("hsp.common.alert.positive.button");
      }

      if (buttonName2 == null) {
        buttonName2 = ResourceUtil.getString("hsp.common.alert.negative.button");
      }
      builder.setPositiveButton(buttonName1, listener1);
      builder.setNegativeButton(buttonName2, listener2);

      if(backKeyListener != null) {
        Log.d(TAG, "setOnCancelListener backKeyListener.");
        builder.setOnCancelListener(backKeyListener);
      }

      UiThreadUtil.runOnUiThread(new Runnable() {
        public void run() {
          synchronized (lock) {
            try {
              mAlertDialog = builder.show();
            } catch (Exception e) {}
          }
        }
      });
    }
  }

  /**
   * Uses the given activity instead of ResourceUtil.getActivity() and skips the finishing check;
   * closeDialog still runs when activity is null.
   */
  public static void showAlertDialogWithOkCancelButtonWithActivity(
      Activity activity, String message, String buttonName1,
      DialogInterface.OnClickListener listener1, String buttonName2,
      DialogInterface.OnClickListener listener2) {
    DialogManager.showAlertDialogWithOkCancelButtonWithActivity(activity, null,
        message, buttonName1, listener1, buttonName2, listener2);
  }

  public static void showAlertDialogWithOkCancelButtonWithActivity(
      Activity activity, String title, String message, String buttonName1,
      DialogInterface.OnClickListener listener1, String buttonName2,
      DialogInterface.OnClickListener listener2) {
    synchronized (lock) {
      Log.v(TAG, "showAlertDialogWithOkCancelButtonWithActivity()");
      closeDialog();
       
      if (activity == null) {
        return;
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      if (buttonName2 == null) { // 1 button mode
        builder.setCancelable(true);
      } else { // 2 button mode
        builder.setCancelable(false);
      }

      if (title != null) {
        builder.setTitle(title);
      }
      builder.setMessage(message);

      if (listener1 == null) {
        listener1 = dummyListener;
      }

      if (listener2 == null) {
        listener2 = dummyListener;
      }

      if (buttonName1 == null) {
        buttonName1 = ResourceUtil.getString("hsp.common.alert.positive.button");
      }

      if (buttonName2 == null) {
        buttonName2 = ResourceUtil.getString("hsp.common.alert.negative.button");
      }
      builder.setPositiveButton(buttonName1, listener1);
      builder.setNegativeButton(buttonName2, listener2);

      UiThreadUtil.runOnUiThread(new Runnable() {
        public void run() {
          synchronized (lock) {
            try {
              mAlertDialog = builder.show();
            } catch (Exception e) {}
          }
        }
      });
    }
  }

  /**
   * Fills the caller's builder and returns that same builder; unlike the other helpers it leaves
   * null button names as they are, and the shown dialog ignores taps outside it.
   */
  public static AlertDialog.Builder showAlertDialogWithTwoButtonWithBuilder(
      final AlertDialog.Builder builder,
      String title, String message, String buttonName1,
      DialogInterface.OnClickListener listener1, String buttonName2,
      DialogInterface.OnClickListener listener2) {
    synchronized (lock) {
      Log.v(TAG, "showDialogOfMultiChoiceWithActivity()");
      closeDialog();
      if (title != null) {
        builder.setTitle(title);
      }
      builder.setMessage(message);

      if (listener1 == null) {
        listener1 = dummyListener;
      }

      if (listener2 == null) {
        listener2 = dummyListener;
      }

      builder.setPositiveButton(buttonName1, listener1);
      builder.setNegativeButton(buttonName2, listener2);
      
      UiThreadUtil.runOnUiThread(new Runnable() {
          public void run() {
            synchronized (lock) {
              try {
                mAlertDialog = builder.show();
                mAlertDialog.setCanceledOnTouchOutside(false);
              } catch (Exception e) {}
            }
          }
        });

      return builder;
    }
  }
  
  /**
   * Shows the dialog without storing it in mAlertDialog, so closeDialog and closeAlertDialog
   * cannot dismiss it.
   */
  public static void dialogShow(final AlertDialog.Builder builder) {
    UiThreadUtil.runOnUiThread(new Runnable() {
        public void run() {
          synchronized (lock) {
            try {
              builder.show().setCanceledOnTouchOutside(false);
            } catch (Exception e) {}
          }
        }
      });
  }

  /**
   * Returns null when activity, items or listener is null, after closeDialog has already run;
   * otherwise it returns the builder it filled. The activity is only checked for null, since the
   * builder supplies the context.
   */
  public static AlertDialog.Builder showAlertDialogOfMultiChoiceWithActivity(
      final Activity activity, final AlertDialog.Builder builder,
      String title, final CharSequence[] items, final DialogInterface.OnClickListener listener) {
    synchronized (lock) {
      Log.v(TAG, "showDialogOfMultiChoiceWithActivity()");
      closeDialog();
       
      if (activity == null) {
        return null;
      }

      if (title != null) {
        builder.setTitle(title);
      }

      if (items == null || listener == null) {
        Log.v(TAG, "you should allocate choiceItems and listener");
        return null;
      }

      builder.setItems(items, listener); 

      UiThreadUtil.runOnUiThread(new Runnable(){
          public void run() {
            synchronized (lock) {
              try {
                mAlertDialog = builder.show();
                mAlertDialog.setCanceledOnTouchOutside(false);
              } catch (Exception e) {}
            }
          }
        });

      return builder;
    }
  }

  /**
   * Backs every null button listener in the helpers above.
   */
  private static class DummyListener implements
      DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
      synchronized(lock) {
        try {
          dialog.dismiss();
        } catch (Exception e) {}
      }
    }
  }
}
