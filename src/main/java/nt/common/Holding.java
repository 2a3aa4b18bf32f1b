/*
 * Carries one holding record as seven text fields, with getters and setters that store and return
 * values unchanged and do no parsing or validation. Numeric-looking fields such as Rate, Closing
 * and Value therefore stay strings and may be null. The fields are package-private, so other
 * classes in nt.common can read or write them without the accessors.
 */
package nt.common;

public class Holding {
    String Closing;
    String ISIN;
    String Name;
    String Rate;
    String Rateason;
    String Type;
    String Value;

    public String getISIN() {
        return ISIN;
    }

    public void setISIN(String ISIN) {
        this.ISIN = ISIN;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getRateason() {
        return Rateason;
    }

    public void setRateason(String Rateason) {
        this.Rateason = Rateason;
    }

    public String getClosing() {
        return Closing;
    }

    public void setClosing(String Closing) {
        this.Closing = Closing;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String Rate) {
        this.Rate = Rate;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }
}
