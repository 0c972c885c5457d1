/*
 * Queue task whose execute() is posted to the UI thread, so subclasses may touch views; the
 * optional delay goes to the InstabotQueue.Task base.
 */
package com.fendavan.sdk.instabot;

import com.fendavan.sdk.tools.ThreadUtils;

abstract class UITask extends InstabotQueue.Task
{

    UITask() { }

    UITask(long delay) {
        super(delay);
    }

    @Override
    protected void doExecute()
    {
        ThreadUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                execute();
            }
        });
    }
}
