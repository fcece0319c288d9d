/*
 * Storage row for one announcement, filled by the four-argument constructor and read through
 * getters.
 */
package net.zenroria.todayinthecity.dbConfig;

import net.selrora.datamanagementefficient.annotations.Id;

/**
 * An announcement shown in the drawer. comment holds the announcement text.
 */
public class elanatData {
    @Id
    int Ident;
    String tag;
    String title;
    String comment;
    /**
     * Kept as the text given; nothing here parses or checks its format.
     */
    String date;

    public elanatData() {
    }

    public elanatData(String tag, String title, String comment, String date) {
        this.tag = tag;
        this.title = title;
        this.comment = comment;
        this.date = date;
    }

    public int getIdent() {
        return Ident;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public String getDate() {
        return date;
    }
}
