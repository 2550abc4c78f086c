/*
 * Plain data holder for a form: id, title, sections and templates.
 */
package com.quarivo.mobilepro.model;

import java.util.ArrayList;

public class Form {
    public String id;
    public String title;
    public ArrayList<Section> sections;
    public ArrayList<Template> templates;
}
