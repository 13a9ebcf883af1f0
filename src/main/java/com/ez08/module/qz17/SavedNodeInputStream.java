package com.ez08.module.qz17;

import com.ez08.model.EZAtherModle;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.tools.MapItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads back the post draft that Qz17ZoneHelper.saveNode2Location and the publish screens write to
 * shared external storage: a MapItem of strings, lists, tags and mentions. Any other class in the
 * file is refused with an InvalidClassException, so a file that another app put there cannot have
 * objects of its choosing built here.
 */
public class SavedNodeInputStream extends ObjectInputStream {

    private static final List<String> CLASSES = Arrays.asList(MapItem.class.getName(),
            HashMap.class.getName(), ArrayList.class.getName(), EzDrupalTerm.class.getName(),
            EZAtherModle.class.getName());

    public SavedNodeInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!CLASSES.contains(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "not part of a saved post");
        }
        return super.resolveClass(desc);
    }
}
