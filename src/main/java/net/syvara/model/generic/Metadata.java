package net.syvara.model.generic;

/**
 * The part of a view's metadata JSON that tells its kind; Gson reads the excelType name into the
 * enum and skips the other keys.
 */
public class Metadata {

    /**
     * Null when the name is missing or is no ExcelType constant.
     */
    private ExcelType excelType;

    /**
     * Has no setter; only Gson fills the field from the metadata JSON.
     */
    public ExcelType getExcelType() {
        return excelType;
    }

}
