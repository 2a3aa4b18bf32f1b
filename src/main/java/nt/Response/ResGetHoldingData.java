/*
 * Data holder for one holding line: account code, ISIN, position, company and ISIN names, rate,
 * date, type, value and status. Only Status is numeric; position, rate and value stay text, so
 * callers must parse them.
 */
package nt.Response;

public class ResGetHoldingData {

    public String HLD_Ac_Code;
    public String HLD_Isin_Code;
    public String HLD_ac_Pos;
    public String SC_Company_Name;
    public String SC_Rate;
    public String HLD_Date;
    public String HLD_Type;
    public String Value;
    /**
     * Primitive int, so it reads 0 when never assigned.
     */
    public int Status;
    public String SC_ISIN_Name;

    public String getHLD_Ac_Code() {
        return HLD_Ac_Code;
    }

    public String getHLD_Isin_Code() {
        return HLD_Isin_Code;
    }

    public String getHLD_ac_Pos() {
        return HLD_ac_Pos;
    }

    public String getSC_Company_Name() {
        return SC_Company_Name;
    }

    public String getSC_Rate() {
        return SC_Rate;
    }

    public String getHLD_Date() {
        return HLD_Date;
    }

    public String getHLD_Type() {
        return HLD_Type;
    }

    public String getValue() {
        return Value;
    }

    public int getStatus() {
        return Status;
    }

    public String getSC_ISIN_Name() {
        return SC_ISIN_Name;
    }
}
