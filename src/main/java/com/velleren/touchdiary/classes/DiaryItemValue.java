/*
 * Holds one day's rating and comment for a diary item, keeping the date both as Year, Month, Day
 * and as the digit-joined DiaryDate built by getDiaryDate. toString writes date, year, month, day,
 * item ID, rate and comment as one comma-separated line, and the String constructor reads that
 * line back, so both must keep the same field order.
 */
package com.velleren.touchdiary.classes;

public class DiaryItemValue {
    public Integer DiaryDate;
    public Integer Year;
    public Integer Month;
    public Integer Day;
    public Integer ItemID;
    public String ItemName;
    public Float ItemRate;
    public String ItemComment;
    public String ImagePath;

    public DiaryItemValue() { }
    /**
     * The diaryDate argument is ignored: DiaryDate is rebuilt from year, month and day. ItemName
     * and ImagePath stay null.
     */
    public DiaryItemValue(Integer diaryDate, Integer year, Integer month, Integer day, Integer itemId, Integer itemRate, String itemComment)
    {
        DiaryDate = getDiaryDate(year, month, day);
        Year = year;
        Month = month;
        Day = day;
        ItemID = itemId;
        ItemRate = Float.valueOf(itemRate);
        ItemComment = itemComment;
    }
    /**
     * Month 3 and day 7 become 03 and 07, so the result is the year's digits followed by 0307.
     */
    private int getDiaryDate(Integer year, Integer month, Integer day)
    {
        String strYear = String.valueOf(year);
        String strMonth = String.valueOf(month);
        String strDay = String.valueOf(day);
        if(strMonth.length() == 1) strMonth = "0" + strMonth;
        if(strDay.length() == 1) strDay = "0" + strDay;
        String strDate = strYear + strMonth + strDay;
        return Integer.parseInt(strDate);
    }
    /**
     * Reads the toString form. Field 0, the stored date, is skipped and rebuilt from fields 1 to
     * 3. A line that cannot be parsed throws, so the file that holds it is not loaded.
     */
    public DiaryItemValue(String itemValue) {
        try {
            String[] data = itemValue.split(",");
            Year = Integer.parseInt(data[1]);
            Month = Integer.parseInt(data[2]);
            Day = Integer.parseInt(data[3]);
            ItemID = Integer.parseInt(data[4]);
            ItemRate = Float.parseFloat(data[5]);
            ItemComment = "";
            // split also breaks the comment at its commas, so the pieces from field 6 on are
            // rejoined with commas. split drops trailing empty pieces, so an empty comment leaves
            // six fields and ItemComment stays empty.
            if (data.length > 6)
                for(int i=6; i<data.length; i++)  //just for comment containing ","
                    ItemComment += (i > 6 ? "," : "") + data[i];
            DiaryDate = getDiaryDate(Year, Month, Day);
        }
        catch (Exception ex) {
            throw new IllegalArgumentException(itemValue, ex);
        }
    }
    public String toString(){
        String retValue ="";
        try{
            String year = String.valueOf(Year);
            String month = String.valueOf(Month);
            if(Month < 10) month = "0" + month;
            String day = String.valueOf(Day);
            if(Day < 10) day = "0" + day;
            String newDiaryDate = year + month + day;
            String oldDiaryDate = String.valueOf(DiaryDate);
            // Either branch writes the stored DiaryDate's text. The String constructor skips field
            // 0 and rebuilds the date anyway.
            boolean needNew = newDiaryDate.equals(oldDiaryDate);
            if(needNew) retValue += newDiaryDate + ",";
            else retValue += oldDiaryDate + ",";
            retValue += Year + ",";
            retValue += Month + ",";
            retValue += Day + ",";
            retValue += ItemID + ",";
            retValue += ItemRate + ",";
            retValue += ItemComment;
        }catch (Exception ex){ex.printStackTrace();}
        return retValue;
    }
}
