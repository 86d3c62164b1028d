/*
 * DAO for tab_node_cell rows in base.db through BaseDBSDHelper, offering only the inherited ORM
 * operations.
 */
package com.zennelio.decoration.db;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;

public class NodeCellDao extends AbDBDaoImpl<NodeCellVO> {

    public NodeCellDao(Context context) {
        super(new BaseDBSDHelper(context), NodeCellVO.class);
    }


}
