/*
 * A row of tab_node_cell holding a cell's line, column, position and status string. It also keeps
 * two in-memory fields, an attached NodesChildModel and a checked flag. Equality rests on line and
 * column alone, so two cells at the same grid spot are equal whatever their id, position or
 * status. Hash-based collections can therefore find a cell by its coordinates.
 */
package com.zennelio.decoration.db;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;
import com.zennelio.decoration.model.NodesModel;

import java.io.Serializable;

@Table(name="tab_node_cell")
public class NodeCellVO implements  Serializable{
    @Id
    @Column(name="id",type="INTEGER")
    private int id;
    @Column(name="POSITION",type="INTEGER")
    private int POSITION;
    @Column(name="LINENUM",type="INTEGER")
    private int LINENUM;
    @Column(name="COLUMNNUM",type="INTEGER")
    private int COLUMNNUM;
    @Column(name="STATUS",type="String")
    private String STATUS;
    /*字段不需要存数据库*/
    private NodesModel.NodesChildModel nodesChildModel;

    public NodesModel.NodesChildModel getNodesChildModel() {
        return nodesChildModel;
    }

    public void setNodesChildModel(NodesModel.NodesChildModel nodesChildModel) {
        this.nodesChildModel = nodesChildModel;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    private boolean isChecked=false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPOSITION() {
        return POSITION;
    }

    public void setPOSITION(int POSITION) {
        this.POSITION = POSITION;
    }

    public int getLINENUM() {
        return LINENUM;
    }

    public void setLINENUM(int LINENUM) {
        this.LINENUM = LINENUM;
    }

    public int getCOLUMNNUM() {
        return COLUMNNUM;
    }

    public void setCOLUMNNUM(int COLUMNNUM) {
        this.COLUMNNUM = COLUMNNUM;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NodeCellVO other = (NodeCellVO) obj;
        // Line and column decide equality; id, POSITION, STATUS and the in-memory fields are
        // ignored.
        if (LINENUM != other.getLINENUM())
            return false;
        if (COLUMNNUM != other.COLUMNNUM)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((LINENUM == 0) ? 0 : LINENUM);
        return result;
    }
}
