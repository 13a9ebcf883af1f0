/*
 * Serializable item holding title, description, id, required and type strings, plus a checked
 * flag.
 */
package com.ex.app.entity;

import java.io.Serializable;

public class Scale implements Serializable{

  public   String  title;
    public   String  description;
   public   String id;
    public   boolean  ischecked;
    public   String  required;
    public   String  type;
}
