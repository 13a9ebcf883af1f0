package com.ez08.drupal;

/**
 * Drupal 字段的描述（EzDrupalParse.getFieldList 的值类型）
 */
public class EZDrupalField {
}
