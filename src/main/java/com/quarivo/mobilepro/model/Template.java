/*
 * Named control definition stored in a form's templates list.
 */
package com.quarivo.mobilepro.model;

public class Template {
    public String name;
    public Control content;
}
