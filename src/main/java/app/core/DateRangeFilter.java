/*
 * Holds an inclusive date range for filtering and turns a date into SQL comparison fragments. The
 * range is either set directly or computed from a preset code. setStartDate and setEndDate stretch
 * each stored bound to the start or end of its day. setPresetCode takes the current time, reshapes
 * it with the static helpers in DateRanges, and passes both results through those setters. For
 * "1000", null or a code with no branch, the stored dates are left as they were.
 */
package app.core;

import app.util.AppUtils;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.util.Calendar;
import java.util.Date;

public class DateRangeFilter {
	/**
	 * Lower bound: null, or a date at 00:00:00.000 after setStartDate.
	 */
	private Date startDate;
	/**
	 * Upper bound: null, or a date at 23:59:59.999, so an inclusive <= comparison still matches
	 * any time on the last day.
	 */
	private Date endDate;
	private String presetCode;
	
	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		
		// Truncating here gives every caller, setPresetCode included, a bound that covers the
		// whole first day; null clears the bound instead of being passed to DateRanges.
		if(startDate != null)
			this.startDate = DateRanges.startOfDay(startDate); 
		else
			this.startDate = null;		
		
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) {
		// Null clears the bound; any other date is moved to the last millisecond of its day.
		if(endDate != null)
			this.endDate = DateRanges.endOfDay(endDate);  
		else
			this.endDate = null;
	}

	public DateRangeFilter(){
		
		// Starts with no bounds and sets the "1000" preset directly, so no range is computed.
		this.setStartDate(null);
		this.setEndDate(null);
		this.presetCode = "1000";
		
	}
	
	public Date getStartDate() {
	
		return this.startDate;
		
	}
	
	/**
	 * Returns a fragment with a leading space so it can be appended to other SQL: for fieldName
	 * "created" it is " created >= " followed by BaseEntity.dateToSQLite(dt). fieldName is
	 * inserted as given.
	 */
	public String toSqlGreaterOrEqual(Date dt, String fieldName) {
		
		String sql = String.format(" %s >= %s", fieldName,
				BaseEntity.dateToSQLite(dt));
	
		return sql;
		
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return this.endDate;
	}

	/**
	 * When dt comes from getEndDate, its 23:59:59.999 time keeps rows from the whole last day
	 * inside the range.
	 */
	public String toSqlLessOrEqual(Date dt, String fieldName) {

		String sql = String.format(" %s <= %s", fieldName,
                BaseEntity.dateToSQLite(dt));
		
		return sql;
		
	}
	
	/**
	 * @return the presetCode
	 */
	public String getPresetCode() {
		return presetCode;
	}

	public boolean isAllPeriod() {
		
		// True for null or "1000"; in that state the stored dates are not recomputed and may still
		// hold an earlier preset's range.
		return (this.presetCode == null || this.presetCode.equals("1000"));
		
	}
	
	/**
	 * @param presetCode the presetCode to set
	 */
	public void setPresetCode(String presetCode) {

		// Null becomes "1000", which matches no branch below, so the bounds stay unchanged.
		if(presetCode == null) 
			presetCode = "1000";
		
		this.presetCode = presetCode;
		Date start, end;
		
		// Holds the current time; the 30- and 60-day branches move this same calendar and then
		// read it back.
		Calendar cal = Calendar.getInstance();
		
		// Start and end are both today; the setters stretch it to 00:00:00.000 through
		// 23:59:59.999.
		if(this.presetCode.equals("1007")) {
		
			end = AppUtils.toLocalDate(cal.getTime());
			start = end;
			this.setStartDate(start);
			this.setEndDate(end);

		} else if (this.presetCode.equals("1006")) {
			
			// Yesterday, as one whole day.
			start = DateRanges.yesterday(AppUtils.toLocalDate(cal.getTime()));
			end = start;
			this.setStartDate(start);
			this.setEndDate(end);
			
		} else if(this.presetCode.equals("1002")) {
			
			end = AppUtils.toLocalDate(cal.getTime());
			// Start is the current moment moved back 30 days, read straight from the calendar
			// rather than through AppUtils.toLocalDate; setStartDate then truncates it to
			// midnight.
			cal.add(Calendar.DAY_OF_MONTH,-30);	
			start = cal.getTime();
			this.setStartDate(start);
			this.setEndDate(end);

		} else if(this.presetCode.equals("1003")) {
			
			start = AppUtils.toLocalDate(cal.getTime());
			// Whole current month: on May 15 the start becomes May 1 and endOfMonth gives May 31.
			start = DateRanges.firstDayOfMonth(start);
			end = DateRanges.endOfMonth(start);
			this.setStartDate(start);
			this.setEndDate(end);

		} else if(this.presetCode.equals("1001")) {
			
			start = AppUtils.toLocalDate(cal.getTime());
			// Previous whole month: May 15 → Apr 15 → Apr 1, ending Apr 30. On Mar 31 the month
			// step clamps to the end of February first, so the result is still February.
			start = DateRanges.startOfPreviousMonth(start);
			start = DateRanges.firstDayOfMonth(start);
			end = DateRanges.endOfMonth(start);			
			this.setStartDate(start);
			this.setEndDate(end);

		} else if(this.presetCode.equals("1005")) {
			
			start = AppUtils.toLocalDate(cal.getTime());
			// The Sunday-to-Saturday week that contains today; a Sunday is kept as the start.
			start = DateRanges.sundayOfWeek(start);
			end = DateRanges.saturdayOfWeek(start);
			this.setStartDate(start);
			this.setEndDate(end);
			
		} else if(this.presetCode.equals("1004")) {
			
			start = AppUtils.toLocalDate(cal.getTime());
			// Going back seven days lands in the previous week, whose Sunday and Saturday become
			// the bounds.
			start = DateRanges.sevenDaysAgo(start);
			start = DateRanges.sundayOfWeek(start);
			end = DateRanges.saturdayOfWeek(start);
			this.setStartDate(start);
			this.setEndDate(end);

		} else if(this.presetCode.equals("1101")) {
			
			end = AppUtils.toLocalDate(cal.getTime());
			// Same as the 30-day branch, with 60 days.
			cal.add(Calendar.DATE, -60);	
			start = cal.getTime();
			this.setStartDate(start);
			this.setEndDate(end);

		} else if(this.presetCode.equals("1102")) {

			end = AppUtils.toLocalDate(cal.getTime());
			// The three whole months before the current one: on May 15 the start goes to Feb 15,
			// then Feb 1, and endOfMonthThreeMonthsAhead(Feb 1) gives Apr 30.
			start = DateRanges.startOfThreeMonthsAgo(end);
			start = DateRanges.firstDayOfMonth(start);
			end = DateRanges.endOfMonthThreeMonthsAhead(start);
			this.setStartDate(start);
			this.setEndDate(end);
			
		} else if(this.presetCode.equals("1103")) {

			end = AppUtils.toLocalDate(cal.getTime());
			// Six-month version: on May 15 the range is Nov 1 to Apr 30.
			start = DateRanges.startOfSixMonthsAgo(end);
			start = DateRanges.firstDayOfMonth(start);
			end = DateRanges.endOfMonthSixMonthsAhead(start);
			this.setStartDate(start);
			this.setEndDate(end);

		} else if(this.presetCode.equals("1104")) {

			end = AppUtils.toLocalDate(cal.getTime());
			// Both bounds come from the same local date moved one year back: Jan 1 to Dec 31 of
			// the previous year.
			start = DateRanges.firstDayOfPreviousYear(end);
			end = DateRanges.lastDayOfPreviousYear(end);
			this.setStartDate(start);
			this.setEndDate(end);
			
		} else if(this.presetCode.equals("1105")) {
			start = AppUtils.toLocalDate(cal.getTime());
			// Forward range from today to 30 days ahead; the end is read from the moved calendar
			// and stretched to the end of its day.
			cal.add(Calendar.DAY_OF_MONTH,30);
			end = cal.getTime();
			this.setStartDate(start);
			this.setEndDate(end);
		} else if(this.presetCode.equals("1106")) {
			start = AppUtils.toLocalDate(cal.getTime());
			cal.add(Calendar.DAY_OF_MONTH,60);
			end = cal.getTime();
			this.setStartDate(start);
			this.setEndDate(end);

		} else if(this.presetCode.equals("1107")) {
			Date curr = AppUtils.toLocalDate(cal.getTime());
			// The three whole months after the current one: on May 15 that is Jun 1 to Aug 31.
			start = DateRanges.sameDayNextMonth(curr);
            start = DateRanges.firstDayOfMonth(start);
            end = DateRanges.endOfMonthThreeMonthsAhead(start);
			this.setStartDate(start);
			this.setEndDate(end);

		} else if(this.presetCode.equals("1108")) {
            Date curr = AppUtils.toLocalDate(cal.getTime());
            // Six months after the current one: on May 15 that is Jun 1 to Nov 30.
            start = DateRanges.sameDayNextMonth(curr);
            start = DateRanges.firstDayOfMonth(start);
            end = DateRanges.endOfMonthSixMonthsAhead(start);
			this.setStartDate(start);
			this.setEndDate(end);
			
		} else if(this.presetCode.equals("1109")) {

			start = AppUtils.toLocalDate(cal.getTime());
			// Current calendar year, Jan 1 to Dec 31.
			start = DateRanges.firstDayOfYear(start);
			end = DateRanges.lastDayOfYear(start);
			this.setStartDate(start);
			this.setEndDate(end);

		}	

		
	}
	
	/**
	 * Each helper copies its argument into a fresh Calendar from Calendar.getInstance, which uses
	 * the default time zone and locale. The argument is never changed, and time of day carries
	 * through unless the helper resets it.
	 */
	public static abstract class DateRanges {
		
		public static Date startOfDay(Date date) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			return cal.getTime();
			
		}

		public static Date endOfDay(Date date) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			
			return cal.getTime();
		}
		
		public static Date sevenDaysAgo(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			cal.add(Calendar.DATE, -7);
			
			return cal.getTime();
			
		}
		
		public static Date startOfThreeMonthsAgo(Date date) {

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			cal.add(Calendar.MONTH, -3);
			
			return cal.getTime();
			
		}
		
		public static Date startOfPreviousMonth(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			cal.add(Calendar.MONTH, -1);
			
			return cal.getTime();
			
		}
		
		public static Date startOfSixMonthsAgo(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			cal.add(Calendar.MONTH, -6);
			
			return cal.getTime();
			
		}
		
		/**
		 * Walks back one day at a time, at most six steps; a Sunday input is returned unchanged.
		 */
		public static Date sundayOfWeek(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			while(cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
				cal.add(Calendar.DATE, -1);
			
			return cal.getTime();
			
		}

		public static Date firstDayOfYear(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.set(Calendar.DAY_OF_YEAR, 1);
			
			return cal.getTime();
			
		}		

		public static Date lastDayOfYear(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Month 11 is December, since Calendar months count from zero, so day 31 always
			// exists.
			cal.set(Calendar.MONTH, 11);
			cal.set(Calendar.DAY_OF_MONTH, 31);
			
			return cal.getTime();
			
		}		

		public static Date endOfMonthSixMonthsAhead(Date date) {

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Moves six months ahead, snaps to day 1, then steps back one day, giving the last day
			// of the month before the target: from Jan 1 this is Jun 30.
			cal.add(Calendar.MONTH, 6);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.DATE, -1);
			
			return cal.getTime();
			
		}
		
		public static Date endOfMonthThreeMonthsAhead(Date date) {

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// From Apr 1: Jul 1, then back to Jun 30.
			cal.add(Calendar.MONTH, 3);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.DATE, -1);
			
			return cal.getTime();
			
		}
		
		public static Date saturdayOfWeek(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Walks forward at most six days; a Saturday input is returned unchanged.
			while(cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY)
				cal.add(Calendar.DATE, 1);
			
			return cal.getTime();
			
		}

		public static Date firstDayOfMonth(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			
			return cal.getTime();
			
		}

		public static Date endOfMonth(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			
			// Jumping to day 1 of the next month and stepping back a day avoids month lengths: Jan
			// 31 → Feb 28/29 (clamped) → Feb 1 → Jan 31.
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.DATE, -1);
					
			return cal.getTime();
			
		}

        public static Date sameDayNextMonth(Date date) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar clamps the day, so Jan 31 becomes the last day of February.
            cal.add(Calendar.MONTH, 1);

            return cal.getTime();

        }

        public static Date firstDayOfPreviousYear(Date date) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.YEAR, -1);
            cal.set(Calendar.DAY_OF_YEAR, 1);

            return cal.getTime();

        }
		
		public static Date lastDayOfPreviousYear(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.YEAR, -1);
			// Moves the year back first, then sets December 31 of that year.
			cal.set(Calendar.MONTH, 11);
			cal.set(Calendar.DAY_OF_MONTH, 31);
					
			return cal.getTime();
			
		}

		public static Date yesterday(Date date) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DATE, -1);
					
			return cal.getTime();
			
		}

		public static Date addDays(Date date, int days) {
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// A negative count moves the date backwards.
			cal.add(Calendar.DATE, days);
					
			return cal.getTime();
			
		}

	}
	
	
}
