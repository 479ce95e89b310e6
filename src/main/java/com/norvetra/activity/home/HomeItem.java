package com.norvetra.activity.home;

import com.norvetra.activity.jx.view.JxItem;

/**
 * 首页功能入口：在 JxItem 之上加了描述文字和服务器端最新消息 Id
 */
public class HomeItem extends JxItem {
    private String content;
    private int lastId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }
}
