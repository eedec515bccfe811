/*
 * Runs Task objects on an AsyncTask, telling an IProgressWatcher when work begins and ends, and
 * delivering results or errors on the UI thread. The Context overload builds a ProgressWatcher
 * that shows one ProgressDialog, held in a static field, and then gives that watcher the returned
 * ICancelableTask so cancelling the dialog can cancel the AsyncTask. An exception from operate
 * goes first to the task's handleErrorInUI, then to the static errorHandle. Calls must come from
 * the UI thread, as AsyncTask requires.
 */
package com.vn.daltenor.invoker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import com.vn.daltenor.iinterface.ICancelableTask;
import com.vn.daltenor.iinterface.IProgressWatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class Invoker {
    public static interface IErrorHandle{
        public void handle(Throwable e);
    }
    /**
     * Used only when a task's handleErrorInUI returns false; while it is null, such errors are
     * dropped.
     */
    private static IErrorHandle errorHandle;
    /**
     * Shared by every watcher, so at most one dialog is tracked; starting a new task dismisses the
     * one before.
     */
    private static ProgressDialog currentProgressDialog;

    public static void setErrorHandle(IErrorHandle e){
        errorHandle = e;
    }


    /**
     * Replaces the open dialog's message text on the UI thread; it does nothing if no dialog is
     * showing or it has no message view.
     */
    public static void publishMessage(final String mes, Activity activity){

        if (currentProgressDialog == null)
            return;
        final TextView message = currentProgressDialog.findViewById(android.R.id.message);
        if (message == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.setText(mes);
            }
        });

    }


    static class ProgressWatcher implements IProgressWatcher {
        Task<?,?> task;
        Activity activity;
        ICancelableTask cancelableTask;

        public ProgressWatcher(Task<?, ?> task, Activity activity) {
            this.task = task;
            this.activity = activity;
        }

        public void setCancelableTask(ICancelableTask cancelableTask) {
            this.cancelableTask = cancelableTask;
        }

        @Override
        public void onTaskBegins() {
            // Any earlier dialog is closed first, so only the newest task's dialog stays on
            // screen.
            dissmisDialog();
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The AsyncTask is cancelled only if the task allows it, the handle has been
                    // set and the work has not finished; the dialog is dismissed in every case.
                    if (task.supportCancel() && cancelableTask != null && !cancelableTask.finish())
                        cancelableTask.cancel();

                    dissmisDialog();
                }
            } ;
            String des = task.getDescription() == null ? "Đang tải..." : task.getDescription();
            // No dialog is shown for a finishing activity, so currentProgressDialog stays null and
            // publishMessage does nothing.
            if (!activity.isFinishing())
                currentProgressDialog = ProgressDialog.show(activity,
                        null,
                        des,
                        true, task.supportCancel(),
                        cancelListener);

        }

        @Override
        public void onTaskEnds() {
            dissmisDialog();
        }

        @Override
        public void onInfo(String info) {

        }

    }
    static void dissmisDialog(){
        if (currentProgressDialog != null){
            currentProgressDialog.dismiss();
            currentProgressDialog = null;
        }
    }
    public static <Input,Output> ICancelableTask invoke(final Task<Input,Output> task,
                                                    final Context context,
                                                    final Input... inputs){
        // The context must be an Activity, or the cast throws ClassCastException.
        ProgressWatcher watcher = new ProgressWatcher(task, (Activity) context);
        ICancelableTask cancelableTask = invoke(task, watcher, inputs);
        // onPreExecute runs during execute, before the handle is set here; the cancel listener
        // reads the field only when the user cancels, so it sees this value.
        watcher.setCancelableTask(cancelableTask);
        return cancelableTask;
    }

    public static <Input,Output> ICancelableTask invoke(final Task<Input,Output> task,
                                                    final IProgressWatcher watcher,
                                                    final Input... inputs){

        AsyncTask<Input, Void , Output > asyncTask = new AsyncTask<Input, Void, Output>(){
             // Set on the background thread and read in onPostExecute, so a failure reaches the UI
             // instead of being thrown.
             private Throwable error = null;
            @Override
            protected void onPreExecute() {
                if (watcher != null)
                    watcher.onTaskBegins();
            }

            @Override
            protected Output doInBackground(Input... params) {
                try {
                    // This reads the Task's own flag, which onTaskCanceled sets only for tasks
                    // that support cancelling.
                    return task.isCancelled() ? null : task.operate(params);
                } catch (Throwable e) {
                    this.error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Output output) {
                if (watcher != null)
                watcher.onTaskEnds();

                // A task flagged as cancelled gets neither updateUI nor error handling.
                if (task.isCancelled())
                    return;
                if (error != null){
                    if (!task.handleErrorInUI(error)){
                        //default action
                        if (errorHandle != null)
                            errorHandle.handle(this.error);

                    }
                }
                else task.updateUI(output);
            }

            @Override
            protected void onCancelled() {
                // onPostExecute is not run after AsyncTask.cancel, so the watcher is told here.
                if (watcher != null)
                    watcher.onTaskEnds();
                task.onTaskCanceled();
            }

        };
        ICancelableTask cancelableTask = new ICancelableTask() {
            @Override
            public boolean finish() {
                // True only once the AsyncTask's status is FINISHED.
                return  asyncTask.getStatus() == AsyncTask.Status.FINISHED;
            }

            @Override
            public void cancel() {
                // Passing true interrupts the background thread if operate is running.
                asyncTask.cancel(true);
            }

            @Override
            public boolean isCancelled() {
                return asyncTask.isCancelled();
            }
        };

        Invoker.execute(asyncTask, inputs);
        return cancelableTask;
    }



    /**
     * Before Honeycomb, execute already runs tasks in parallel; later, executeOnExecutor with
     * THREAD_POOL_EXECUTOR is called through reflection so tasks run in parallel instead of one at
     * a time. Any reflection failure is rethrown as a RuntimeException.
     */
    private static <Input> void execute(AsyncTask<Input, ?, ?> task, Input... inputs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute(inputs);
        } else {
            try {
                Method executeOnExecutor = AsyncTask.class.getMethod("executeOnExecutor", Executor.class, Object[].class);

                executeOnExecutor.invoke(task, AsyncTask.class.getField("THREAD_POOL_EXECUTOR").get(null), inputs);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Unexpected NoSuchMethodException", e);
            } catch (NoSuchFieldException e) {
                throw new RuntimeException("Unexpected NoSuchFieldException", e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Unexpected IllegalAccessException", e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Unexpected InvocationTargetException", e);
            }
        }
    }
}
