/*
 * Lists the index kinds Index can be asked to build, each with a readable label. Each database
 * builder in Index accepts only some of them and throws on the rest.
 */
package com.hh.frame.create_dbobj.index;

public enum IndexEnum {

    BTREE_NORMAL("B-tree Normal"),
    BTREE_UNIQUE("B-tree Unique"),
    REVERSE("Reverse"),
    HASH("Hash"),
    CLUSTERED("clustered"),
    UNIQUE_CLUSTERED("unique clustered"),
    NONCLUSTERED("nonclustered"),
    UNIQUE_NONCLUSTERED("unique nonclustered"),
    MAIN_XML("main xml"),
    SPACE("space"),
    NORMAL_INDEX("normal index"),
    UNIQUE_INDEX("unique index");

    private final String indexName;

    IndexEnum(String indexName) {
        this.indexName = indexName;
    }

    public String getIndexName() {
        return indexName;
    }
}
