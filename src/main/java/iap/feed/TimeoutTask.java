package iap.feed;

import java.util.Timer;
import java.util.TimerTask;

/** Ends its owner's request when it has not finished in time: the connection is closed and the task freed. */
public class TimeoutTask extends TimerTask {
    public HttpTask owner;
    public Timer timer;

    @Override
    public void run() {
        owner.cleanup();
        owner.finished = true;
    }
}
