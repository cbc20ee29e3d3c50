package app.tree;

/**
 * Where a comment is kept (see AccessManager.openCommentDialog): DEFAULT, in the group it is written for (none for
 * no group); ITEM, for the item in every group.
 */
public enum CommentType {
    /**
     * DEFAULT is declared first, so it has ordinal 0.
     */
    DEFAULT, ITEM;
}
