/*
 * Holds one server comment; every field, counts and ids included, is kept as the string given, so
 * callers parse numbers themselves.
 */
package net.zenroria.todayinthecity.dbConfig;

/**
 * One comment as the server sends it. Not stored. id is the comment id as numeric text.
 */
public class CommentData {
    String text;
    String name;
    String imageUrl;
    /**
     * The vote count as text; parse it before any arithmetic.
     */
    String voteNumber;
    String id;
    String parentId;

    public CommentData(String text, String name, String imageUrl, String voteNumber, String id, String parentId) {
        this.text = text;
        this.name = name;
        this.imageUrl = imageUrl;
        this.voteNumber = voteNumber;
        this.id = id;
        this.parentId = parentId;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVoteNumber() {
        return voteNumber;
    }

    public String getId() {
        return id;
    }
}
