/*
 * Checks SyncInfo's link string, where each entry is an operation sign, a local id and a sid ended
 * by a semicolon, and how addOperateNote merges operations on the same note.
 */
package com.sellarel.feifeinote.bean;

import static org.junit.Assert.assertEquals;

import com.sellarel.feifeinote.bean.note.OperateNote;
import com.sellarel.feifeinote.bean.note.OperateNote.Operate;

import org.junit.Test;

public class SyncInfoTest {

    @Test
    public void linkIsParsedAndWrittenBackInTheSameForm() {
        SyncInfo info = new SyncInfo("+1,;!2,s2;-3,s3;", "0");
        assertEquals(3, info.size());
        // The ! sign parses as EDIT; the + and - signs give add and delete.
        assertEquals(Operate.EDIT, info.getLink().get(1).getAction());
        assertEquals("+1,;!2,s2;-3,s3;", info.getLinkStr());
    }

    @Test
    public void operationsOnTheSameNoteAreMerged() {
        SyncInfo info = new SyncInfo("+1,;!2,s2;", "0");
        info.addOperateNote(new OperateNote(1, "", Operate.EDIT));   // 添加后编辑仍为添加
        info.addOperateNote(new OperateNote(2, "s2", Operate.EDIT)); // 重复编辑忽略
        assertEquals("+1,;!2,s2;", info.getLinkStr());
        info.addOperateNote(new OperateNote(2, "s2", Operate.DELETE)); // 编辑后删除变为删除
        info.addOperateNote(new OperateNote(1, "", Operate.DELETE));   // 添加后删除则移除
        info.addOperateNote(new OperateNote(4, "", Operate.ADD));
        // Note 1's add and delete cancel out, note 2 keeps only its delete, and note 4 is
        // appended.
        assertEquals("-2,s2;+4,;", info.getLinkStr());
    }
}
