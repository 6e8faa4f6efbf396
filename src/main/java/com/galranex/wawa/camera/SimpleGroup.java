/*
 * Holds group headers, each collecting the SimpleBase entries that share its groupId; the
 * constructor creates one header with id 1, appendSimple files entries and getHeader looks headers
 * up by position.
 */
package com.galranex.wawa.camera;

import com.galranex.wawa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速开发组
 */
public class SimpleGroup {

    /**
     * 关联组类
     */
    public static class GroupHeader {
        public int groupId;
        public int titleResId;

        public List<SimpleBase> datas = new ArrayList<SimpleBase>();

        public GroupHeader(int groupId, int titleResId){
            this.groupId = groupId;
            this.titleResId = titleResId;
        }
    }

    final public List<GroupHeader> headers = new ArrayList<GroupHeader>();

    public SimpleGroup(){
        //先添加组
        headers.add(new GroupHeader(1, R.string.camera_component));
    }
    /**
     * 添加数据到组
     * @param ret
     */
    public void appendSimple(SimpleBase ret){
        if (ret == null) return;

        // An entry goes to every header with its group id, and an entry matching no header is
        // dropped.
        for (GroupHeader header : headers){
            if (header.groupId == ret.groupId) header.datas.add(ret);
        }
    }

    /**
     * 获取组
     * @param index
     * @return
     */
    public GroupHeader getHeader(int index){
         // Returns null when index is not below the header count.
         return headers != null && headers.size() > index ? headers.get(index):null;
    }
}
