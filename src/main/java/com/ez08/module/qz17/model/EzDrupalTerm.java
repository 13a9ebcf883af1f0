/*
 * Holds one term with its id, name, vocabulary and optional parent, plus a colour field. Equality
 * and hashing cover every data field except isSelect. getTagColor turns the colour field into an
 * Android colour int.
 */
package com.ez08.module.qz17.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class EzDrupalTerm implements Serializable {
    /**
     * Selection flag left out of equals and hashCode, so selecting a term does not change how it
     * matches in sets or lists.
     */
    public boolean isSelect = false;

    /**
     * Object because the value may arrive as a string or as a list; getTagColor handles both.
     */
    public Object field_foldtag_color;

    public String termName;
    public String termID;
    public String vocabularyID;

    public String parentTermID;
    public String parentTermName;
    public String vocabularyName;

    /**
     * Returns 0 when no string colour is set. A value such as "0xFF3300" becomes "#FF3300" for
     * Color.parseColor, and a string parseColor cannot read makes it throw
     * IllegalArgumentException.
     */
    public int getTagColor() {
        String temp;
        // a list here means no colour was set
        if (field_foldtag_color instanceof List) {
            temp= null;
        } else {
            temp = (String) field_foldtag_color;
        }
        return TextUtils.isEmpty(temp) ? 0 : Color.parseColor(temp.replace("0x","#"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EzDrupalTerm that = (EzDrupalTerm) o;

        if (field_foldtag_color != null ? !field_foldtag_color.equals(that.field_foldtag_color) : that.field_foldtag_color != null)
            return false;
        if (termName != null ? !termName.equals(that.termName) : that.termName != null)
            return false;
        if (termID != null ? !termID.equals(that.termID) : that.termID != null) return false;
        if (vocabularyID != null ? !vocabularyID.equals(that.vocabularyID) : that.vocabularyID != null)
            return false;
        if (parentTermID != null ? !parentTermID.equals(that.parentTermID) : that.parentTermID != null)
            return false;
        if (parentTermName != null ? !parentTermName.equals(that.parentTermName) : that.parentTermName != null)
            return false;
        return vocabularyName != null ? vocabularyName.equals(that.vocabularyName) : that.vocabularyName == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields that equals compares, so equal terms always share a hash.
        int result = field_foldtag_color != null ? field_foldtag_color.hashCode() : 0;
        result = 31 * result + (termName != null ? termName.hashCode() : 0);
        result = 31 * result + (termID != null ? termID.hashCode() : 0);
        result = 31 * result + (vocabularyID != null ? vocabularyID.hashCode() : 0);
        result = 31 * result + (parentTermID != null ? parentTermID.hashCode() : 0);
        result = 31 * result + (parentTermName != null ? parentTermName.hashCode() : 0);
        result = 31 * result + (vocabularyName != null ? vocabularyName.hashCode() : 0);
        return result;
    }

    /**
     * Any non-null parentTermName counts, even ""; the term itself must not be null.
     */
    public static boolean isThreeLevel(EzDrupalTerm drupalTerm) {
        if  (drupalTerm.parentTermName != null) {
            return true;
        } else {
            return false;
        }
    }
}
