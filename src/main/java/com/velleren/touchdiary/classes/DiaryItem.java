/*
 * Holds one diary item's definition and turns it into, or back from, a five-field comma-separated
 * line; the String constructor reads the fields in the order toString writes them, so the two must
 * change together.
 */
package com.velleren.touchdiary.classes;

public class DiaryItem {
    public Integer ItemID;
    public String ItemName;
    public String ImagePath;
    public Integer RateIcon;
    public Integer Enabled;
    public DiaryItemValue ItemValues;

    public DiaryItem() { }
    public DiaryItem(Integer itemID, String itemName, String imagePath, Integer rateIcon, Integer enabled) {
        ItemID = itemID;
        ItemName = itemName;
        ImagePath = imagePath;
        RateIcon = rateIcon;
        Enabled = enabled;
    }
    /**
     * Splits on every comma, so ItemName and ImagePath must hold none; too few fields, or a
     * non-number in field 0, 3 or 4, throws.
     */
    public DiaryItem(String itemValue) {
        String[] data = itemValue.split(",");
        ItemID = Integer.parseInt(data[0]);
        ItemName = data[1];
        ImagePath = data[2];
        RateIcon = Integer.parseInt(data[3]);
        Enabled = Integer.parseInt(data[4]);
    }
    public String toString(){
        String retValue ="";
        try{
            retValue += ItemID + ",";
            retValue += ItemName + ",";
            retValue += ImagePath + ",";
            retValue += RateIcon + ",";
            retValue += Enabled;
        }catch (Exception ex){ex.printStackTrace();}
        return retValue;
    }
}
