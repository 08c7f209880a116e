package com.c4m.sdk.webservices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.c4m.sdk.callbacks.UserTextCallback;
import com.c4m.sdk.parsers.DataParser;
import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.FacebookLogin;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that runs queued web tasks one at a time, each with an optional follow-up task run
 * right after it finishes.
 */
public final class TaskManager implements UserTextCallback
{
    MainTask currentTask = null;
    Context context;
    static TaskManager instance;
    /**
     * Queue of pending tasks; a task stays here until its onPostExecute or onCancelled removes it.
     */
    final ArrayList<MainTask> tasks = new ArrayList<MainTask>();
    FacebookLogin loginHelper;
    /**
     * Runs one WebTask off the UI thread and reports its state through progress codes: 1 started,
     * 2 success, 3 error.
     */
    class MainTask extends AsyncTask<Void, Integer, ParseResult>
    {
        private final WebTask task;
        private final WebTask callBackTask;
        /**
         * Set on the run that follows a login after a 401, so a second 401 goes to the callback
         * instead of starting another login.
         */
        boolean afterLogin;
        RequestExecutor mExecutor = RequestExecutor.getInstance();

        public MainTask(WebTask task, WebTask callBackTask)
        {
            super();
            this.task = task;
            this.callBackTask = callBackTask;
        }


        @Override
		protected ParseResult doInBackground(Void... params)
        {
            // The parse result travels to the UI side through task.error and progress codes, so
            // this method always returns null.
            ParseResult result = null;
            if(TaskManager.this.isNetworkAvailable()) {
                publishProgress(1);
                DataParser parser = DataParser.createParser(TaskManager.this.context, this.task.type);
                result = parser.parse(this.task);
                // A code of 0 means success; any other code is reported as progress 3.
                if(result.code == 0) {
                    publishProgress(2);
                } else {
                    publishProgress(3);
                }
            } else {
                // Without a network the parser is never created; code 4 marks the error so the
                // callback still gets progress 3.
                this.task.error = new ParseResult(4, TaskManager.this.context.getString(R.string.error_no_connexion), null);
                publishProgress(3);
            }
            return null;
        }

        @Override
		protected void onCancelled()
        {
            // Clear the running slot first so the login task below can take it.
            tasks.remove(this);
            currentTask=null;
            if(task!=null&&task.error!=null&&task.error.code==401)
            {
                // Session rejected: log in again, then run this task again
                User user=User.getRegisteredUser(MyApplication.getInstance().getApplicationContext());
                    // The login task carries the stored user; the rejected request waits at the head
                    // of the queue, with its callback task, and runs again once the login ends.
                    WebTask loginTask = new WebTask(null, RequestType.LOGIN, user, null);
                    MainTask mainTask = new MainTask(loginTask, null);
                    MainTask reRun = new MainTask(this.task, callBackTask);
                    reRun.afterLogin = true;
                    tasks.add(0, reRun);
                    currentTask = mainTask;
                    tasks.add(mainTask);
                    mainTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else if(this.task!=null&&this.task.error!=null&&this.task.error.code==403
                    && User.getRegisteredUser(MyApplication.getInstance())!=null
                    &&  !User.getRegisteredUser(MyApplication.getInstance()).isEmailsigned())
            {
                // Email not granted yet: ask for the email permission
                List<String> permissions = new ArrayList<String>();
                permissions.add("email");

                // The rejected task is handed over here and run again from onUser once the login
                // succeeds.
                loginHelper = new FacebookLogin(TaskManager.this, permissions, MyApplication.getCurrentActivity(), this.task);

                loginHelper.login();
            }
        }

        @Override
		protected void onPostExecute(ParseResult result)
        {

            // The running slot is freed before the callback task or the next queued task starts.
            currentTask=null;
            tasks.remove(this);
            if(callBackTask!=null)
            {

                // The callback task gets no callback of its own, so the chain stops after one
                // follow-up.
                MainTask mainTask = new MainTask(callBackTask,null);
                tasks.add(mainTask);
                currentTask =  mainTask;
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
              TaskManager.this.startNextTask();
        }

        @Override
		protected void onProgressUpdate(Integer... progress)
        {

            // Auth errors cancel the task so onCancelled can recover; a 401 on a login, or on the run
            // after one, goes to the callback like any other error.
            if(progress[0]!=null&& progress[0]==3 &&
                    (
                            (task!=null&&task.error!=null&&task.error.code==401&&task.type!=RequestType.LOGIN&&!afterLogin)
                            ||
                            (task!=null&&task.error!=null&&task.error.code==403
                            && User.getRegisteredUser(MyApplication.getInstance())!=null
                            &&  !User.getRegisteredUser(MyApplication.getInstance()).isEmailsigned())
                    )
                    )
            {

                // Cancelling stops onPostExecute from running, so onCancelled does the recovery
                // and the task's callback never sees this error.
                cancel(true);
            }
            else
            if(progress[0]!=null&& task.callback != null)
                task.callback.onResult(progress[0], task);
        }
    }

    private TaskManager()
    {

    }

    /**
     * Created lazily with the application context so it does not hold on to an activity.
     */
    public static TaskManager getInstance()
    {
        if(instance == null)
        {
            instance = new TaskManager();
            instance.context = MyApplication.getInstance();
        }
     return instance;
    }

    final void startNextTask()
    {
        // Only one task runs at a time; the head of the queue starts only when nothing is running.
        if(tasks != null && tasks.size() > 0 && currentTask==null)
        {
            MainTask task = tasks.get(0);
            currentTask = (MainTask)task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityMag = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivityMag.getActiveNetworkInfo();
        return active != null && active.isConnectedOrConnecting();
    }

    public final void enqueueTasks(WebTask... tasks)
    {
    	enqueueTasksWithCallback(tasks, null);
    }

	@Override
	public final void onText(String s) {
		// Facebook connect failed: report the error to the pending task
		if(loginHelper!=null&&loginHelper.pendingTask!=null)
		{
			// The pending task's callback gets the same error shape as a network failure: code 4,
			// progress 3.
			loginHelper.pendingTask.error=new ParseResult(4, "Facebook connect error", null);
			if(loginHelper.pendingTask.callback!=null)
				loginHelper.pendingTask.callback.onResult(3, loginHelper.pendingTask);
		}
		startNextTask();
	}

	@Override
	public final void onUser(User user)
	{
		// After a successful login, run the task that waited for it, then continue with the queue.
		if(loginHelper!=null&&loginHelper.pendingTask!=null)
		{
			WebTask pending = loginHelper.pendingTask;
			loginHelper.pendingTask = null;
			tasks.add(0, new MainTask(pending, null));
		}
		startNextTask();
	}


	/**
	 * Every task in the array shares the same callback task, so it runs once after each of them.
	 */
	public final void enqueueTasksWithCallback(WebTask[] tasks, WebTask callBackTask)
    {
        if(tasks != null && tasks.length > 0)
        {
            for (WebTask task : tasks)
            {
                 MainTask mainTask = new MainTask(task, callBackTask);
                this.tasks.add(mainTask);
            }
        }
        startNextTask();
    }
}
