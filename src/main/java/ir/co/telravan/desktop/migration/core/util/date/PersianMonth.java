/*
 * Lists the twelve Persian months with their numbers and finds one by its Persian name. Each
 * constant splits the comma-separated names stored under its own constant name in
 * MigrationConfigCenter's month properties, so those must be loaded before this enum is first
 * used, or its initialization fails.
 */
package ir.co.telravan.desktop.migration.core.util.date;

import ir.co.telravan.desktop.migration.core.util.config.MigrationConfigCenter;

public enum PersianMonth {
    Farvardin(1),
    Ordibehesht(2),
    Khordad(3),
    Tir(4),
    Mordad(5),
    Shahrivar(6),
    Mehr(7),
    Aban(8),
    Azar(9),
    Dey(10),
    Bahman(11),
    Esfand(12)
    ;

    private final int number;
    private final String[] persianNames;

    PersianMonth(int number) {
        this.number = number;
        this.persianNames = ((String) MigrationConfigCenter.getInstance().getPersianMonths().get(this.toString())).split(",");
    }

    public int getNumber() {
        return number;
    }

    /**
     * Matches exactly, case and spaces included, against every name of every month; no match
     * returns null.
     */
    public static PersianMonth getByFarsiString(String monthString) {
        for (PersianMonth month : values()) {
            for (String persianName : month.persianNames) {
                if(persianName.equals(monthString))
                    return month;
            }
        }
        return null;
    }
}
