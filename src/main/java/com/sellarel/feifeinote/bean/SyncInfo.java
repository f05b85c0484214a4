/*
 * Parses a stored chain string into a list of OperateNote entries, merges new note operations into
 * that list, and writes it back out as text through getLinkStr.
 */
package com.sellarel.feifeinote.bean;

import com.sellarel.feifeinote.bean.note.OperateNote;

import java.util.LinkedList;
import java.util.List;

/**
 * 同步链：待同步的笔记操作，格式 "<op><id>,<sid>;"
 */
public class SyncInfo {
    private List<OperateNote> link = new LinkedList<>();
    private String operateTime;

    public SyncInfo(String link, String operateTime) {
        this.operateTime = operateTime;
        // Empty pieces are skipped, such as the piece after a trailing semicolon or from an empty
        // input. For an item <op>12,s7, the first char goes to toOperate, 12 becomes the id and s7
        // the text after the comma. An item with no comma or a non-numeric id throws.
        for (String item : link.split(";")) {
            if (item.isEmpty())
                continue;
            int comma = item.indexOf(',');
            this.link.add(new OperateNote(Integer.parseInt(item.substring(1, comma)),
                    item.substring(comma + 1), OperateNote.toOperate(item.charAt(0))));
        }
    }

    /**
     * 合并到链表：添加后编辑仍为添加，添加后删除则移除，编辑后删除变为删除，重复编辑忽略
     */
    public void addOperateNote(OperateNote operateNote) {
        int index = link.indexOf(operateNote);
        if (index == -1) {
            link.add(operateNote);
            return;
        }
        // A match keeps its original position. The incoming object is dropped, and only a delete
        // changes or removes the existing entry.
        OperateNote old = link.get(index);
        if (operateNote.getAction() == OperateNote.Operate.DELETE) {
            if (old.getAction() == OperateNote.Operate.ADD)
                link.remove(index);
            else
                old.changeOperate(OperateNote.Operate.DELETE);
        }
    }

    public List<OperateNote> getLink() {
        // Returns the live list, so changes made by callers alter this chain.
        return link;
    }

    public String getLinkStr() {
        // Appends each entry's toString followed by a semicolon; an empty chain gives an empty
        // string.
        StringBuilder builder = new StringBuilder();
        for (OperateNote operateNote : link) {
            builder.append(operateNote).append(";");
        }
        return builder.toString();
    }

    public boolean isEmpty() {
        return link.isEmpty();
    }

    public int size() {
        return link.size();
    }
}
