package com.zaldetra.arsys.apitransport.connection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * The Class ApiProxyManagerTask.
 */
public class ApiProxyManagerTask extends TimerTask {
	
	/** The logger. */
	private static Logger logger = Logger.getLogger(ApiProxyManagerTask.class);
	
	/** The timer name. */
	private String timerName = "ApiProxyManagerTaskTimer";
	
	/** The last run time. */
	private String lastRunTime = (new SimpleDateFormat("dd.MM.yyyy hh:mm:ss")).format(new Date());
	
	/** The clean up timer. */
	Timer cleanUpTimer = null;

	/** The count. */
	static long cnt = 0;

	/** Creates the task with its own daemon clean-up timer. */
	ApiProxyManagerTask() {
		// The daemon timer does not keep the JVM alive on its own.
		cleanUpTimer = new Timer("proxyCleanUpTimer",true);
	}

	/* (non-Javadoc)
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		Date currDate = new Date();
		String currTime = (new SimpleDateFormat("dd.MM.yyyy hh:mm:ss")).format(currDate); 
		/* balance inactive proxies in the pools */
		if (AbstractProxyManager.currentManager != null) {
			((AbstractProxyManager)AbstractProxyManager.currentManager).loadBalanceForInactiveProxyInPool();
		}

		/* age out idle pools */
		if (AbstractProxyManager.currentManager != null) {
			((AbstractProxyManager)AbstractProxyManager.currentManager).ageOutIdlePools();
		}

		/* recycle connections for inactive AR Server users */
		if (AbstractProxyManager.currentManager != null) {
			((AbstractProxyManager)AbstractProxyManager.currentManager).recycleConnectionForInactiveARServerUser();
		}

		// This is updated only after all three steps finish, so if a step throws, the previous
		// time is kept.
		lastRunTime = currTime;
	}

	/**
	 * Calculate time period.
	 *
	 * @return the long
	 */
	static long calculateTimePeriod() {
		// The period is the smaller of timeout and lifespan when both are positive, otherwise
		// whichever one is positive, and 0 if neither is. With 30000 and 60000 it is 30000; with 0
		// and 60000 it is 60000.
		long period = 0;
		if (AbstractProxyManager.getConnectionTimeoutMilliSec() > 0 
				&& AbstractProxyManager.getConnectionLifespanMilliSec() > 0)  {
			period = Math.min(AbstractProxyManager.getConnectionTimeoutMilliSec(), AbstractProxyManager.getConnectionLifespanMilliSec());
		} else if (AbstractProxyManager.getConnectionTimeoutMilliSec() > 0) {
			period = AbstractProxyManager.getConnectionTimeoutMilliSec();		
		} 
		else if (AbstractProxyManager.getConnectionLifespanMilliSec() > 0) {
			period = AbstractProxyManager.getConnectionLifespanMilliSec();
		}
		return period;
	}
	

	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		try {
			// The null check makes a second pass do nothing.
			if (cleanUpTimer != null) {
				cleanUpTimer.cancel();
				cleanUpTimer = null;
				// This task is cancelled as well as its timer.
				cancel();
			}
		} finally {
			super.finalize();
		}
	}
}
