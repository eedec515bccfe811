package com.vn.daltenor.invoker;

/**
 *
 * provide template for background task and updating UI in main thread
  *
 */
public abstract class Task <Input,Output>{

    public Task() {

    }

    /**
     * The cancel flag is set only for tasks whose supportCancel returns true.
     */
    protected void onTaskCanceled(){
        if (supportCancel())
            cancel = true;
    }

    /**
     * description of task will show in ProgressDialog if the caller is Activity object
     */
    public String getDescription(){
        return null;
    }
    /**
     * the process what you want to work , and must be run in Background Thread
     * @param inputs
     * @return may be null if task do not need to return data
     * @throws Exception
     */
    public abstract Output operate(Input... inputs) throws Exception;


    /**
     * update UI
     * the method will run in UI thread, dont call operate or other background task
     * @param out : output of 'operate'
     *
     */
    public abstract void updateUI(Output out);

    /**
     * handle error can happen in operate method
     * @param e
     * @return true is handled;otherwise, will call error handle which defined by Invoker.errorHandle
     */
    public boolean handleErrorInUI(Throwable e){
        return false;
    }
    /**
     * Set on the UI thread and read in doInBackground and onPostExecute to skip work and results
     * after a cancel.
     */
    private boolean cancel = false;

    /**
     * return true if task maybe cancel by user
     */
    protected boolean supportCancel() {
        return false;
    }

    public boolean isCancelled(){
        return cancel;
    }
}
