/*
 * Records a pending change to a note: a numeric id, a string sid, and whether the note was added,
 * edited or deleted. toString writes the record as a one-character action symbol followed by id
 * and sid, such as "+12,abc", and toOperate maps that symbol back to the enum. changeOperate
 * replaces the action in place. Equality ignores the action, so two records for the same id and
 * sid match whatever their operation.
 */
package com.sellarel.feifeinote.bean.note;

public class OperateNote {

    public enum Operate {
        ADD, EDIT, DELETE;
    }

    private int id;
    private String sid;
    private Operate action;

    public OperateNote(int id, String sid, Operate action) {
        this.id = id;
        this.sid = sid;
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public String getSid() {
        return sid;
    }

    public Operate getAction() {
        return action;
    }

    /**
     * Maps each value to one symbol: ADD to "+", EDIT to "!" and DELETE to "-". These must stay in
     * step with toOperate so a written record reads back to the same action.
     */
    public String getActionStr() {
        String result = null;
        switch (action) {
            case ADD:
                result = "+";
                break;
            case EDIT:
                result = "!";
                break;
            case DELETE:
                result = "-";
                break;
        }
        return result;
    }

    public void changeOperate(Operate action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return getActionStr() + id + "," + sid;
    }

    /**
     * Inverse of getActionStr for a single character. Any other character, such as ',', yields
     * null.
     */
    public static Operate toOperate(char action) {
        Operate operate = null;
        switch (action) {
            case '+':
                operate = Operate.ADD;
                break;
            case '!':
                operate = Operate.EDIT;
                break;
            case '-':
                operate = Operate.DELETE;
                break;
        }
        return operate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OperateNote that = (OperateNote) o;

        // Action is not compared, so an ADD and a DELETE record for the same id and sid are equal.
        // A null sid equals only another null sid.
        return id == that.id && !(sid != null ? !sid.equals(that.sid) : that.sid != null);

    }

    @Override
    public int hashCode() {
        // Uses the same id and sid as equals. For example, id 1 with a null sid gives 31 * 1 + 0 =
        // 31.
        int result = id;
        result = 31 * result + (sid != null ? sid.hashCode() : 0);
        return result;
    }
}
