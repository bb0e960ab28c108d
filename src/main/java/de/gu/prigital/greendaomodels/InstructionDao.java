/*
 * Maps Instruction entities to and from the INSTRUCTION table through greenDAO's AbstractDao
 * hooks. Properties ordinal n is cursor column offset+n and bind parameter n+1, and createTable,
 * bindValues and readEntity must keep that order. A null id is left unbound so SQLite assigns the
 * rowid, which updateKeyAfterInsert writes back. The single cached query lists the instructions
 * whose group column equals a given id, and InstructionGroup.getInstructions relies on it. This
 * DAO keeps no DaoSession and does not override attachEntity.
 */
package de.gu.prigital.greendaomodels;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "INSTRUCTION".
*/
public class InstructionDao extends AbstractDao<Instruction, Long> {

    /**
     * Must stay equal to the table name written literally in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "INSTRUCTION";

    /**
     * Properties of entity Instruction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4. For example, Index has ordinal 4, so it is read from offset+4 and bound
         * at parameter 5. InstructionsGroupId is a nullable Long, so an instruction may have no
         * group.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property InstructionsGroupId = new Property(1, Long.class, "instructionsGroupId", false, "INSTRUCTIONS_GROUP_ID");
        public final static Property ImageUrl = new Property(2, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property InstructionText = new Property(3, String.class, "instructionText", false, "INSTRUCTION_TEXT");
        public final static Property Index = new Property(4, int.class, "index", false, "INDEX");
    }

    /**
     * Built once under the DAO's lock by _queryInstructionGroup_Instructions, then reused with a
     * single parameter at slot 0.
     */
    private Query<Instruction> instructionGroup_InstructionsQuery;

    public InstructionDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class and no reference is kept here.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INDEX is quoted because it is an SQL keyword. It is the only column declared NOT NULL,
        // matching the int field.
        db.execSQL("CREATE TABLE " + constraint + "\"INSTRUCTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"INSTRUCTIONS_GROUP_ID\" INTEGER," + // 1: instructionsGroupId
                "\"IMAGE_URL\" TEXT," + // 2: imageUrl
                "\"INSTRUCTION_TEXT\" TEXT," + // 3: instructionText
                "\"INDEX\" INTEGER NOT NULL );"); // 4: index
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INSTRUCTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Instruction entity) {
        // The statement is reused across entities. Clearing it first makes skipped nullable fields
        // bind as NULL instead of keeping stale values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so SQLite assigns a new rowid as the key.
            stmt.bindLong(1, id);
        }
 
        Long instructionsGroupId = entity.getInstructionsGroupId();
        if (instructionsGroupId != null) {
            stmt.bindLong(2, instructionsGroupId);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
 
        String instructionText = entity.getInstructionText();
        if (instructionText != null) {
            stmt.bindString(4, instructionText);
        }
        stmt.bindLong(5, entity.getIndex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Instruction entity) {
        // Mirrors the DatabaseStatement overload above with the same parameter indexes. Keep both
        // in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long instructionsGroupId = entity.getInstructionsGroupId();
        if (instructionsGroupId != null) {
            stmt.bindLong(2, instructionsGroupId);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(3, imageUrl);
        }
 
        String instructionText = entity.getInstructionText();
        if (instructionText != null) {
            stmt.bindString(4, instructionText);
        }
        stmt.bindLong(5, entity.getIndex());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL in column offset+0 yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Instruction readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull so SQL NULL becomes Java null. Index is NOT NULL
        // and is read directly as an int.
        Instruction entity = new Instruction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // instructionsGroupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imageUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // instructionText
            cursor.getInt(offset + 4) // index
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Instruction entity, int offset) {
        // Refreshes an existing instance in place, with the same column order as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInstructionsGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setImageUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInstructionText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIndex(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Instruction entity, long rowId) {
        // The insert's rowId becomes the entity's id. For example, rowId 7 leaves getId()
        // returning 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Instruction entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
     }

    @Override
    public boolean hasKey(Instruction entity) {
        // Keyed only once an id has been set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the instructions of an InstructionGroup. */
    public List<Instruction> _queryInstructionGroup_Instructions(Long instructionsGroupId) {
        // Locks on the DAO so concurrent first callers build the shared query only once.
        synchronized (this) {
            if (instructionGroup_InstructionsQuery == null) {
                QueryBuilder<Instruction> queryBuilder = queryBuilder();
                // eq(null) reserves parameter slot 0, and the real group id is set per call below.
                queryBuilder.where(Properties.InstructionsGroupId.eq(null));
                instructionGroup_InstructionsQuery = queryBuilder.build();
            }
        }
        // Uses a per-thread copy so the parameter set next does not affect other threads. No ORDER
        // BY is added, so the results are not sorted by Index.
        Query<Instruction> query = instructionGroup_InstructionsQuery.forCurrentThread();
        query.setParameter(0, instructionsGroupId);
        return query.list();
    }

}
