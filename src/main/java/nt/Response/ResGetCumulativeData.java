/*
 * Data holder for one cumulative holding row, read by CumulativeAdapter. Qty and SC_Rate are kept
 * as text, and the adapter parses them into a percentage, so they must hold numeric strings.
 * SC_ISIN_Name is shown only when HLD_Isin_Code contains "INF".
 */
package nt.Response;

import java.util.List;

public class ResGetCumulativeData {

    public String Qty;
    public String Value;
    public String SC_Rate;
    public String HLD_Isin_Code;
    public String HLD_Date;
    public String SC_Company_Name;
    public String SC_ISIN_Name;
    public int Status;
    /**
     * Per-account entries for this holding, each with an account code, position and name. The
     * field may be null when absent.
     */
    public List<ListIndividual> ListIndividual;

    public List<ListIndividual> getListIndividual() {
        return ListIndividual;
    }

    public String getHLD_Isin_Code() {
        return HLD_Isin_Code;
    }

    public String getHLD_Date() {
        return HLD_Date;
    }

    public String getQty() {
        return Qty;
    }

    public String getSC_Rate() {
        return SC_Rate;
    }

    public String getSC_Company_Name() {
        return SC_Company_Name;
    }

    public String getSC_ISIN_Name() {
        return SC_ISIN_Name;
    }

    public int getStatus() {
        return Status;
    }

    public String getValue() {
        return Value;
    }

    /**
     * Value is the only field with a setter, so a caller can replace the displayed value after the
     * record arrives.
     */
    public void setValue(String Value) {
        this.Value = Value;
    }

    /**
     * Inner (non-static) class, so in Java source each instance belongs to an enclosing
     * ResGetCumulativeData.
     */
    public class ListIndividual {

        public String hld_ac_code;
        public String hld_ac_pos;
        public String cm_name;

        public String getHld_ac_code() {
            return hld_ac_code;
        }

        public String getHld_ac_pos() {
            return hld_ac_pos;
        }

        public String getCm_name() {
            return cm_name;
        }
    }
}
