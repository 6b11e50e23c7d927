package cn.osndroid.cttms.util.extend;

/**
 * Stand-in for the cttms HTTP helper library (not served by any registry): time helpers.
 */
public class TimeUtils {

	/**
	 * @return the current time in milliseconds since 1970
	 */
	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}
}
