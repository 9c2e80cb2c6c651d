package com.youku.app.wanju.db.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class DBObject implements Serializable {

    // A row saved with id 0 gets a generated id; a non-zero id (from the server) is kept.
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
