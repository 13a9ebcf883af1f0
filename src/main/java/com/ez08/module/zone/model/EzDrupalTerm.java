/*
 * Holds a term's name, tid, vid, parent ids and a mutable isSelect flag, with equality and hashing
 * built from name, vid and tid only.
 */
package com.ez08.module.zone.model;

import java.io.Serializable;

public class EzDrupalTerm implements Serializable {
    public String name;
    public String tid;
    public String vid;
    public String[] parents;

    public boolean isSelect = false;

    /**
     * Null-safe per field: two terms match when each of name, vid and tid is null in both or
     * equal. Parents and isSelect are ignored, so a selected and an unselected copy are equal, and
     * the getClass test keeps subclass instances unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EzDrupalTerm that = (EzDrupalTerm) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (vid != null ? !vid.equals(that.vid) : that.vid != null) return false;
        return !(tid != null ? !tid.equals(that.tid) : that.tid != null);

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (vid != null ? vid.hashCode() : 0);
        result = 31 * result + (tid != null ? tid.hashCode() : 0);
        return result;
    }

}
