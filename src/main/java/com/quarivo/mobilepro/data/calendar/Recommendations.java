/*
 * Holds one recommendation as an id and a suggestion text, read and written through getters and
 * setters; it declares no table name or SQL of its own.
 */
package com.quarivo.mobilepro.data.calendar;

import com.quarivo.mobilepro.data.base.BaseEntity;

public final class Recommendations extends BaseEntity {
    private Long id;
    private String suggestion;

    public Recommendations() {
    }

    public final Long getId() {
        return this.id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final String getSuggestion() {
        return this.suggestion;
    }

    public final void setSuggestion(String string) {
        this.suggestion = string;
    }
}
