package ix.com.android.VirtualCountdown;

import java.util.TimerTask;

/**
 * Each tick only posts a display-update message, so the timer thread does no UI work itself.
 */
public class VCTimerTask extends TimerTask {
	@Override
	public void run() {
		// Manage time update with handler
		VirtualCountdown.mHandler
				.sendEmptyMessage(R.integer.MessageUpdateDisplay);
	}
}
