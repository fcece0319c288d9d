/*
 * Holds one comment's text, link, row number and vote count. Id and ParentId have no accessors
 * here, so only code in this package can reach them.
 */
package net.zenroria.todayinthecity.dbConfig;

public class dbComments {

    int Id;
    int ParentId;
    String Comment;
    int row;
    String URL;
    int VoteNumebr;

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getVoteNumebr() {
        return VoteNumebr;
    }

    public void setVoteNumebr(int voteNumebr) {
        VoteNumebr = voteNumebr;
    }
}
