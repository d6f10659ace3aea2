/*
 * Priority levels for the job queue's Params; higher values run first.
 */
package my.com.pelviza.android.callertune.job;

public class Priority {
  public static int LOW = 0;
  public static int MID = 500;
  public static int HIGH = 1000;
}
