/*
 * Plain holder for a scheduled task: id, name, type, priority, timing values and a payload, plus a
 * run counter. A positive interval marks the record as repeating at construction. toString prints
 * every field except the payload and the repeating flag.
 */
package cn.jiguang.scheduler;

import apkmanager.stringen.v1.Hfb866664;

public class TaskRecord {

  /**
   * Starts at 0 and only grows through incrementCount.
   */
  int count;

  public long id;

  public String name;

  int type;

  int priority;

  long delay;

  /**
   * Not set by the constructor, so it stays 0 until code in the package assigns it.
   */
  long offset;

  long interval;

  byte[] payload;

  boolean repeating;

  public TaskRecord(long id, String name, int type, int priority, long delay,
      long interval, byte[] payload) {
    this.count = 0;
    this.id = id;
    this.name = name;
    this.type = type;
    this.priority = priority;
    this.delay = delay;
    this.interval = interval;
    this.payload = payload;
    // A zero or negative interval leaves repeating false; for example, an interval of 60000 makes
    // it true.
    if (interval > 0) {
      this.repeating = true;
    }
  }

  public void incrementCount() {
    count++;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(count);
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(id);
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(name);
    sb.append("");
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(type);
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(priority);
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(delay);
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(offset);
    sb.append(Hfb866664._se_v1("").intern());
    sb.append(interval);
    sb.append("");
    return sb.toString();
  }
}
