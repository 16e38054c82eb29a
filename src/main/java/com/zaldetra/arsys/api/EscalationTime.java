package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.BitSet;

/**
 * The {@code EscalationTime} represents the criteria for time evaluation of an {@link Escalation}. {@code EscalationTime}
 * parameters are stored in binary form using {@link BitSet}s. A bit represents an option only if its value is 1, e.g.
 * for month days, if the first two days (1 and 2) of the month are represented the value of {@code monthDays} will be
 * 3. One of the most common uses of the {@code EscalationTime} objects is the evaluation of an {@code Escalation}; see
 * {@link Escalation#getTimeModel()}.
 *
 */
public class EscalationTime implements // -->
	EscalationTimeCriteria,
	Cloneable,
	Serializable
// <--
{
    private static final long serialVersionUID = -1465030853177667682L;
	private BitSet monthDays; // indexes of days that the filter will be escalated on
	private BitSet weekDays;  // SUNDAY - SATURDAY are indexed from 0 to 6
	private BitSet hours;     // a bit is set if the filter will be escalated on the ith hour
	private int minute;       // the minute in specified hours
	
	/**
	 * Construct an empty {@code EscalationTime} object
	 */
	public EscalationTime() {
	}
	
	/**
	 * {@code EscalationTime} constructor that accepts {@link BitSet}s for month days, week days and
	 * hours of escalation
	 * 
	 * @param monthDays the month days of escalation
	 * @param weekDays the week days of escalation
	 * @param hours the hours of escalation
	 * @param minute the minute within the specified hours
	 */
	public EscalationTime(BitSet monthDays, BitSet weekDays, BitSet hours, int minute) {
		this.monthDays = monthDays;
		this.weekDays = weekDays;
		this.hours = hours;
		this.minute = minute;
	}

	/**
	 * {@code EscalationTime} constructor that accepts int masks for month days, week days and hours
	 * of escalation
	 *
	 * @param monthDays the month days of escalation
	 * @param weekDays the week days of escalation
	 * @param hours the hours of escalation
	 * @param minute the minute within the specified hours
	 */
	public EscalationTime(int monthDays, int weekDays, int hours, int minute) {
		// A mask of -1 is taken to mean every month day and becomes Integer.MAX_VALUE, which is
		// bits 0-30 for days 1-31. If -1 went straight to toBitSet, only bits 1-30 would be set
		// and day 1 would be lost.
		this(toBitSet(monthDays == -1 ? Integer.MAX_VALUE : monthDays), toBitSet(weekDays), toBitSet(hours), minute);
	} 
	
	/**
	 * Convert an int mask to a {@link BitSet}.
	 * 
	 * @param value the int mask value to convert
	 * @return {@link BitSet} using the int mask value
	 */
	private static BitSet toBitSet(int value) {
		// Builds the set from the magnitude, then complements bits 0-30 for a negative value, so
		// bit 31 is never set. For example, 5 gives bits 0 and 2, and -5 gives bits 1 and 3-30.
		// Math.abs(Integer.MIN_VALUE) stays negative, so the loop is skipped and the result is
		// bits 0-30.
		BitSet bitSet = new BitSet(32);
		boolean bSign = (value < 0);
		int abs = Math.abs(value);
		for (int idx = 0; abs > 0; ++idx) {
			int bit0 = (abs & 1);
			abs >>= 1;
			if (bit0 != 0) {
				bitSet.flip(idx);
			}
		}
		if (bSign) {
			// negative values: invert the low 31 bits
			bitSet.flip(0, 31);
		}
		return bitSet;
	}

	/**
	 * Convert a {@link BitSet} to an int mask.  Note that only the low order 32 bits of the
	 * {@link BitSet} are preserved.
	 * 
	 * @param bitSet the {@link BitSet} to convert
	 * @return the {@link BitSet} converted to an int mask
	 */
	private static int toMask(BitSet bitSet) {
		// The set must be non-null. An instance from the no-arg constructor, or from
		// createInstance with a wrong-length array, holds null sets until a setter or fromVariant
		// assigns them. Until then the mask getters and toVariant throw NullPointerException.
		int mask = 0;
		int size = bitSet.size();
		for (int idx = 0; idx < size; ++idx) {
			if (bitSet.get(idx)) {
				mask = mask | (1 << idx);
			}
		}
		return mask;
	}
	
	void fromVariant(Object [] v, ARServerUser context)
	{
		// A null array leaves every field as it was. Elements are read in the order month days,
		// week days, hours, minute.
		if (v == null) {
			return;
		}

		this.monthDays = toBitSet(ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 0)));
		this.weekDays = toBitSet(ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 1)));
		this.hours = toBitSet(ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 2)));
		this.minute = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, 3));
		
		return;
	}
	
	Object toVariant(ARServerUser context)
	{
		// The inner array holds the four values in the same order fromVariant reads them, so the
		// two must change together.
		return new Object []{
			Escalation.TIME_MODEL_TIME,
				new Object [] {
				new Integer(this.getMonthDayMask()),
				new Integer(this.getWeekDayMask()),
				new Integer(this.getHourMask()),
				new Integer(this.getMinute())
				}
			};
	}
	
	static EscalationTime createInstance(Object [] v, ARServerUser context)
	{
		if (v == null) {
			return null;
		}
		
		EscalationTime et = new EscalationTime();
		// Any length other than 4 yields an instance with null sets and minute 0.
		if (v.length == 4) {
			et.fromVariant(v, context);
		}
		return et;
	}
	
	/**
	 * Returns the hours of escalation as a {@link BitSet}.  A bit is set if the escalation
	 * is active on the respective hour; 0 represents 12-1 am, 1 represents 1-2 am, etc.
	 * 
	 * @return the hours of escalation as a {@link BitSet}
	 */
	public BitSet getHours() {
		// Returns the stored set itself, so changes made through it alter this object. The BitSet
		// setters likewise keep the caller's set rather than a copy.
		return this.hours;
	}
	
	/**
	 * Sets the hours of escalation as a {@link BitSet}.  A bit is set if the escalation
	 * is active on the respective hour; 0 represents 12-1 am, 1 represents 1-2 am, etc.
	 * 
	 * @param hours the hours of escalation as a {@link BitSet}
	 */
	public void setHours(BitSet hours) {
		this.hours = hours;
	}

	/**
	 * Returns the minute within the hours of escalation
	 * 
	 * @return the minute within the hours of escalation
	 */
	public int getMinute() {
		return this.minute;
	}
	
	/**
	 * Sets the minute within the hours of escalation
	 * 
	 * @param minute the minute within the hours of escalation
	 */
	public void setMinute(int minute) {
		this.minute = minute;
	}
	
	/**
	 * Returns the mask of month days as an int.  A bit is set if the escalation is
	 * active on the given month day (1 - 31).
	 * 
	 * @return the mask of month days
	 */
	public int getMonthDayMask() {
		return toMask(this.monthDays);
	}
	
	/**
	 * Sets the mask of month days as an int.  A bit is set if the escalation is
	 * active on the given month day (1 - 31).
	 * 
	 * @param monthDays the mask of month days
	 */
	public void setMonthDays(int monthDays) {
		// Uses the same -1 mapping as the int constructor, so setMonthDays(-1) makes
		// isAllMonthDays() true.
		this.monthDays = toBitSet(monthDays == -1 ? Integer.MAX_VALUE : monthDays);
	}

	/**
	 * Indicates whether all possible month days are set
	 * 
	 * @return {@code true} if all possible month days are set; otherwise {@code false}
	 */
	public boolean isAllMonthDays() {
		// Integer.MAX_VALUE is bits 0-30: all 31 month days set and no higher bit.
		return (getMonthDayMask() == Integer.MAX_VALUE);
	}
	
	/**
	 * Indicates whether no month days are set.
	 * 
	 * @return {@code true} if no month days are set; otherwise {@code false}
	 */
	public boolean isNoMonthDays() {
		return (getMonthDayMask() == 0);
	}
	
	/**
	 * Returns the mask of week days as an int.  A bit is set if the escalation is active
	 * for the given week day; 0 represents Sunday, 1 represents Monday, etc.
	 * 
	 * @return the mask of week days
	 */
	public int getWeekDayMask() {
		return toMask(this.weekDays);
	}

	/**
	 * Sets the mask of week as an int.  A bit is set if the escalation is active
	 * for the given week day; 0 represents Sunday, 1 represents Monday, etc.
	 * 
	 * @param weekDays the mask of week days
	 */
	public void setWeekDays(int weekDays) {
		this.weekDays = toBitSet(weekDays);
	}
	
	/**
	 * Returns the mask of hours as an int.  A bit is set if the escalation is active
	 * on the given hour; 0 represents from 12 am to 1 am; 1 represents from 1 am to
	 * 2 am, etc.
	 * 
	 * @return the mask of hours as an int
	 */
	public int getHourMask() {
		return toMask(this.hours);
	}
	
	/**
	 * Sets the mask of hours as an int.  A bit is set if the escalation is active
	 * on the given hour; 0 represents from 12 am to 1 am; 1 represents from 1 am to
	 * 2 am, etc.
	 * 
	 * @param hours the mask of hours
	 */
	public void setHours(int hours) {
		this.hours = toBitSet(hours);
	}
	
	/**
	 * Returns the month days of escalation as a {@link BitSet}; bit 0 corresponds to
	 * the first day of the month
	 * 
	 * @return the month days of escalation as a {@link BitSet}
	 */
	public BitSet getMonthDays() {
		return this.monthDays;
	}

	/**
	 * Sets the month days of escalation as a {@link BitSet}; bit 0 corresponds to the
	 * first day of the month
	 * 
	 * @param monthDays the month days of escalation as a {@link BitSet}
	 */
	public void setMonthDays(BitSet monthDays) {
		this.monthDays = monthDays;
	}
	
	/**
	 * Returns the week days of escalation as a {@link BitSet}; bit 0 corresponds to
	 * Sunday; bit 1 corresponds to Monday, etc.
	 * 
	 * @return the week days of escalation as a {@link BitSet}
	 */
	public BitSet getWeekDays() {
		return this.weekDays;
	}

	/**
	 * Sets the week days of escalation as a {@link BitSet}; bit 0 corresponds to
	 * Sunday; bit 1 corresponds to Monday, etc.
	 * 
	 * @param weekDays the week days of escalation as a {@link BitSet}
	 */
	public void setWeekDays(BitSet weekDays) {
		this.weekDays = weekDays;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies minute and the set references. Each set is then cloned, so the copy
		// and the original never share a BitSet.
		EscalationTime clone = (EscalationTime)super.clone();

		if (this.monthDays != null) {
			clone.monthDays = (BitSet)this.monthDays.clone();
		}
		if (this.weekDays != null) {
			clone.weekDays = (BitSet)this.weekDays.clone();
		}
		if (this.hours != null) {
			clone.hours = (BitSet)this.hours.clone();
		}
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		//if obj is instance of EscalationTime, the cast will succeed
		if (!(obj instanceof EscalationTime)) {
			return false;
		}

		//if object being compared to is "this", obviously true
		if (this == obj) {
			return true;
		}

		EscalationTime rhs = (EscalationTime) obj;

		// BitSets compare by their set bits only, so sets with the same bits are equal whichever
		// constructor or setter built them.
		return new EqualsBuilder()
		.append(this.monthDays, rhs.monthDays)
		.append(this.weekDays, rhs.weekDays)
		.append(this.hours, rhs.hours)
		.append(this.minute, rhs.minute)
		.isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals; keep the two lists in step.
		return new HashCodeBuilder(17, 37)
		.append(this.monthDays)
		.append(this.weekDays)
		.append(this.hours)
		.append(this.minute)
		.toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
		.append("Month Days", this.monthDays)
		.append("Week Days", this.weekDays)
		.append("Hours", this.hours)
		.append("Minute", this.minute)
		.toString();
	}
}
