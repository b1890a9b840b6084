package com.brasavik.rcs.provider.base;

/**
 * Fields keep Java defaults (0, null, false) until set. What direction means is left to subclasses
 * through isIncoming and isOutgoing.
 */
public abstract class AbstractLogEntry {
    
	protected int id;
    
    protected int direction;
    
    protected String number;
    
    protected String displayNumber;
    
    protected long date;
    
    protected int duration;
    
    protected boolean isNew;
    
    protected boolean missed;
    
    protected boolean rejected;      
    
    /**
     * Get the ID
     *
     * @return Id
     */
    public long getId(){
    	// The int id widens to long, so ids outside the int range cannot be held.
    	return id;
    }
    
    /**
     * Get the direction of the call
     *
     * @return Direction
     */
    public int getDirection(){
    	return direction;
    }

    /**
     * Get the phone number
     *
     * @return Phone number
     */
    public String getNumber(){
    	return number;
    }

    /**
     * Get the displayed phone number
     *
     * @return Phone number
     */
    public String getDisplayNumber(){
    	// Falls back to the raw number when no display form was set, so this returns null only
    	// when number is null too.
    	if (displayNumber == null) {
    		return number;
    	}
    	return displayNumber;
    }

    /**
     * Get the date
     *
     * @return Date
     */
    public long getDate(){
    	return date;
    }

    /**
     * Get the call duration
     *
     * @return Duration
     */
    public int getDuration(){
    	return duration;
    }
    
    /**
     * Get the new call status.
     * 
     * @return true if the entry is new, false otherwise.
     */
    public boolean isNew() {
        return isNew;
    }

    public boolean isMissed() {
        return missed;
    }

    public boolean isRejected() {
        return rejected;
    }

    // Default behavior "not answered" = "missed" OR "rejected"
    public boolean isUnanswered() {
        // Overriding isMissed or isRejected changes this result as well, since the getters are
        // called rather than the fields read.
        return isMissed() || isRejected();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }
    
    public abstract boolean isIncoming();

    public abstract boolean isOutgoing();

}
