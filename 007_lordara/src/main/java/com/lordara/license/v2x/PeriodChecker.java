/*
 * Decides, for each call and client address, whether a license check should run now, using a mode
 * parsed from a period code. An address not yet registered through putHistroy always needs a
 * check. Once an address is registered, the mode decides: once per object, on every call, after an
 * hour, day or month interval, or at random. The once flag and the last check time are shared by
 * all registered addresses, and isNeedCheck reads and changes them under the lock on the history
 * set.
 */
package com.lordara.license.v2x;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;

//
// For runtime checker
//

final class PeriodChecker {

  boolean    RUNTIME_CHECK_ONCE = false;
  HashSet     history    = new HashSet();
  /**
   * Stays -1 when the code matches no prefix, which reaches the default branch, so registered
   * addresses are then never checked.
   */
  int        CHECK_MODE = -1;
  int        PARAM      = -1;
  
  final static int RTIME_ONCE_CHECK    = 1;
  final static int EVERY_TIME_CHECK  = 2;
  final static int HOUR_TIME_CHECK   = 3;
  final static int DAY_TIME_CHECK    = 4;
  final static int MONTH_TIME_CHECK  = 5;
  final static int PROBABILITY_CHECK = 7;

  Calendar lastCheckDate = null;

  /**
   * Codes match case-sensitively, and the number after the prefix goes to Integer.parseInt:
   * "day:7" gives mode 4 with PARAM 7, "day:x" throws NumberFormatException, and a null code
   * throws NullPointerException.
   */
  PeriodChecker(String code) {
    if (code.equals("once")) 
      CHECK_MODE = RTIME_ONCE_CHECK;
    else if (code.equals("everytime")) 
      CHECK_MODE = EVERY_TIME_CHECK;
    else if (code.startsWith("hour:")) {
      CHECK_MODE = HOUR_TIME_CHECK;
      PARAM      = Integer.parseInt(code.substring("hour:".length()));
    } 
    else if (code.startsWith("day:")) {
      CHECK_MODE = DAY_TIME_CHECK;
      PARAM      = Integer.parseInt(code.substring("day:".length()));
    } 
    else if (code.startsWith("month:")) {
      CHECK_MODE = MONTH_TIME_CHECK;
      PARAM      = Integer.parseInt(code.substring("month:".length()));
    } 
    else if (code.startsWith("prob:")) {
      CHECK_MODE = PROBABILITY_CHECK;
      PARAM      = Integer.parseInt(code.substring("prob:".length()));
    } 
    
    init(CHECK_MODE, PARAM);
  }

  PeriodChecker(int mode, int param) {
    init(mode, param);
  }

  protected void init(int mode, int param) {
    this.setMode(mode);
    this.setParam(param);
  }

  public void setMode(int mode) {
    CHECK_MODE = mode;
  }

  public void setParam(int param) {
    PARAM = param;
  }

  private void updateDate() {
    lastCheckDate = Calendar.getInstance();
  }

  public void putHistroy(String ip) {

    synchronized (this.history) {
      if (!this.history.contains(ip))
        this.history.add(ip);
    }
  }
  
  // returns true if the given ip needs to be checked now
  public boolean isNeedCheck(String ip) {
    boolean bCheck = false;

    synchronized (this.history) {
      // Unknown addresses get true without being added; the period rules apply to an address only
      // after putHistroy has been called for it.
      if (!this.history.contains(ip))
        return true;

      switch (CHECK_MODE) {
      case RTIME_ONCE_CHECK:
        // The flag is not per address, so only the first registered-address call ever returns true
        // in this mode.
        if (!RUNTIME_CHECK_ONCE) {
          RUNTIME_CHECK_ONCE = true;
          bCheck = true;
        }
        break;
      case EVERY_TIME_CHECK:
        bCheck = true;
        break;
      case HOUR_TIME_CHECK:
        if (lastCheckDate == null) {
          bCheck = true;
          updateDate();
        } else {
          // recheck once PARAM hours have passed since the last check
          Calendar opCal = Calendar.getInstance();
          // With hour:2 and a last check at 10:00: at 11:59 the cutoff is 09:59 and the last check
          // is not before it, so no check; at 12:01 the cutoff is 10:01, so the check fires and
          // the clock restarts.
          opCal.add(Calendar.HOUR_OF_DAY, -PARAM);
          if (lastCheckDate.before(opCal)) {
            bCheck = true;
            updateDate();
          }
        }
        break;
      case DAY_TIME_CHECK:
        if (lastCheckDate == null) {
          bCheck = true;
          updateDate();
        } else {
          Calendar opCal = Calendar.getInstance();
          opCal.add(Calendar.DAY_OF_YEAR, -PARAM);
          if (lastCheckDate.before(opCal)) {
            bCheck = true;
            updateDate();
          }
        }
        break;
      case MONTH_TIME_CHECK:
        if (lastCheckDate == null) {
          bCheck = true;
          updateDate();
        } else {
          Calendar opCal = Calendar.getInstance();
          opCal.add(Calendar.MONTH, -PARAM);
          if (lastCheckDate.before(opCal)) {
            bCheck = true;
            updateDate();
          }
        }
        break;
      case PROBABILITY_CHECK:
        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        // Fires with chance 1 in PARAM when PARAM is 2 or more; PARAM 1 never fires because
        // nextInt(1) is always 0, and PARAM of 0 or less makes nextInt throw
        // IllegalArgumentException.
        if (rand.nextInt(PARAM) == 1)
          bCheck = true;
        break;
      default:
        break;
      }
      return bCheck;
    }
  }

}
