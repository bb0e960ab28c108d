/*
 * Maps Ingredient entities to and from rows of the INGREDIENT SQLite table through greenDAO's
 * AbstractDao hooks. The Properties ordinals fix one column order that createTable, both
 * bindValues overloads and both readEntity methods must follow: ordinal n is cursor column
 * offset+n and statement parameter n+1. On insert a null id is left unbound, so SQLite assigns the
 * rowid, and updateKeyAfterInsert copies it back into the entity. Attached entities receive the
 * DaoSession through attachEntity. The two cached queries return the ingredients whose first-set
 * or second-set recipe column equals a given id.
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
 * DAO for table "INGREDIENT".
*/
public class IngredientDao extends AbstractDao<Ingredient, Long> {

    /**
     * Must stay equal to the table name written literally in the createTable and dropTable SQL,
     * which do not read this constant.
     */
    public static final String TABLENAME = "INGREDIENT";

    /**
     * Properties of entity Ingredient.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 12 are the cursor offset within a row and, plus one, the bind index. For
         * example, Group has ordinal 5, so it is read from offset+5 and bound at parameter 6. Id
         * is the only property flagged as primary key, and it maps to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Index = new Property(1, int.class, "index", false, "INDEX");
        public final static Property NameSingular = new Property(2, String.class, "nameSingular", false, "NAME_SINGULAR");
        public final static Property NamePlural = new Property(3, String.class, "namePlural", false, "NAME_PLURAL");
        public final static Property GoodsCategoryId = new Property(4, long.class, "goodsCategoryId", false, "GOODS_CATEGORY_ID");
        public final static Property Group = new Property(5, String.class, "group", false, "GROUP");
        public final static Property AmountId = new Property(6, long.class, "amountId", false, "AMOUNT_ID");
        public final static Property OriginalText = new Property(7, String.class, "originalText", false, "ORIGINAL_TEXT");
        public final static Property RecipeIdFirstSet = new Property(8, Long.class, "recipeIdFirstSet", false, "RECIPE_ID_FIRST_SET");
        public final static Property RecipeIdSecondSet = new Property(9, Long.class, "recipeIdSecondSet", false, "RECIPE_ID_SECOND_SET");
        public final static Property IsCheckedInShoppingList = new Property(10, boolean.class, "isCheckedInShoppingList", false, "IS_CHECKED_IN_SHOPPING_LIST");
        public final static Property IsInShoppingList = new Property(11, boolean.class, "isInShoppingList", false, "IS_IN_SHOPPING_LIST");
        public final static Property ShoppingListRank = new Property(12, int.class, "shoppingListRank", false, "SHOPPING_LIST_RANK");
    }

    /**
     * Handed to each entity in attachEntity so the entity can reach other DAOs when it resolves
     * relations.
     */
    private DaoSession daoSession;

    /**
     * Each is built lazily by its matching _query method under the DAO's lock and then reused.
     * Each has a single parameter at slot 0.
     */
    private Query<Ingredient> recipe_FirstIngredientsSetQuery;
    private Query<Ingredient> recipe_SecondIngredientsSetQuery;

    public IngredientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, running this against an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every identifier is double-quoted because INDEX and GROUP are SQL keywords. "_id INTEGER
        // PRIMARY KEY" aliases SQLite's rowid, so a NULL id on insert gets a fresh key. Columns
        // for primitive fields are NOT NULL, while String and Long fields may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"INGREDIENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"INDEX\" INTEGER NOT NULL ," + // 1: index
                "\"NAME_SINGULAR\" TEXT," + // 2: nameSingular
                "\"NAME_PLURAL\" TEXT," + // 3: namePlural
                "\"GOODS_CATEGORY_ID\" INTEGER NOT NULL ," + // 4: goodsCategoryId
                "\"GROUP\" TEXT," + // 5: group
                "\"AMOUNT_ID\" INTEGER NOT NULL ," + // 6: amountId
                "\"ORIGINAL_TEXT\" TEXT," + // 7: originalText
                "\"RECIPE_ID_FIRST_SET\" INTEGER," + // 8: recipeIdFirstSet
                "\"RECIPE_ID_SECOND_SET\" INTEGER," + // 9: recipeIdSecondSet
                "\"IS_CHECKED_IN_SHOPPING_LIST\" INTEGER NOT NULL ," + // 10: isCheckedInShoppingList
                "\"IS_IN_SHOPPING_LIST\" INTEGER NOT NULL ," + // 11: isInShoppingList
                "\"SHOPPING_LIST_RANK\" INTEGER NOT NULL );"); // 12: shoppingListRank
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that does not exist is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INGREDIENT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Ingredient entity) {
        // The statement is reused across entities. Clearing it first makes a nullable field that
        // is skipped below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left unbound when null, so the INTEGER PRIMARY KEY column receives a new rowid on
            // insert.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIndex());
 
        String nameSingular = entity.getNameSingular();
        if (nameSingular != null) {
            stmt.bindString(3, nameSingular);
        }
 
        String namePlural = entity.getNamePlural();
        if (namePlural != null) {
            stmt.bindString(4, namePlural);
        }
        stmt.bindLong(5, entity.getGoodsCategoryId());
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(6, group);
        }
        stmt.bindLong(7, entity.getAmountId());
 
        String originalText = entity.getOriginalText();
        if (originalText != null) {
            stmt.bindString(8, originalText);
        }
 
        Long recipeIdFirstSet = entity.getRecipeIdFirstSet();
        if (recipeIdFirstSet != null) {
            stmt.bindLong(9, recipeIdFirstSet);
        }
 
        Long recipeIdSecondSet = entity.getRecipeIdSecondSet();
        if (recipeIdSecondSet != null) {
            stmt.bindLong(10, recipeIdSecondSet);
        }
        // Booleans are stored as 1 or 0 in INTEGER columns, and readEntity maps any nonzero value
        // back to true.
        stmt.bindLong(11, entity.getIsCheckedInShoppingList() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsInShoppingList() ? 1L: 0L);
        stmt.bindLong(13, entity.getShoppingListRank());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Ingredient entity) {
        // Same bindings as the DatabaseStatement overload above, but for the plain Android
        // statement type. The two overloads must be changed together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIndex());
 
        String nameSingular = entity.getNameSingular();
        if (nameSingular != null) {
            stmt.bindString(3, nameSingular);
        }
 
        String namePlural = entity.getNamePlural();
        if (namePlural != null) {
            stmt.bindString(4, namePlural);
        }
        stmt.bindLong(5, entity.getGoodsCategoryId());
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(6, group);
        }
        stmt.bindLong(7, entity.getAmountId());
 
        String originalText = entity.getOriginalText();
        if (originalText != null) {
            stmt.bindString(8, originalText);
        }
 
        Long recipeIdFirstSet = entity.getRecipeIdFirstSet();
        if (recipeIdFirstSet != null) {
            stmt.bindLong(9, recipeIdFirstSet);
        }
 
        Long recipeIdSecondSet = entity.getRecipeIdSecondSet();
        if (recipeIdSecondSet != null) {
            stmt.bindLong(10, recipeIdSecondSet);
        }
        stmt.bindLong(11, entity.getIsCheckedInShoppingList() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsInShoppingList() ? 1L: 0L);
        stmt.bindLong(13, entity.getShoppingListRank());
    }

    @Override
    protected final void attachEntity(Ingredient entity) {
        // Runs the base bookkeeping first, then gives the entity the session so its relation
        // getters can work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0, and a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Ingredient readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull so that SQL NULL becomes Java null. NOT NULL
        // columns are read straight into primitives. The argument order must match the Ingredient
        // constructor's parameter order.
        Ingredient entity = new Ingredient( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // index
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nameSingular
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // namePlural
            cursor.getLong(offset + 4), // goodsCategoryId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // group
            cursor.getLong(offset + 6), // amountId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // originalText
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // recipeIdFirstSet
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // recipeIdSecondSet
            cursor.getShort(offset + 10) != 0, // isCheckedInShoppingList
            cursor.getShort(offset + 11) != 0, // isInShoppingList
            cursor.getInt(offset + 12) // shoppingListRank
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Ingredient entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same column order and
        // null handling as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIndex(cursor.getInt(offset + 1));
        entity.setNameSingular(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNamePlural(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGoodsCategoryId(cursor.getLong(offset + 4));
        entity.setGroup(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAmountId(cursor.getLong(offset + 6));
        entity.setOriginalText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRecipeIdFirstSet(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setRecipeIdSecondSet(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setIsCheckedInShoppingList(cursor.getShort(offset + 10) != 0);
        entity.setIsInShoppingList(cursor.getShort(offset + 11) != 0);
        entity.setShoppingListRank(cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Ingredient entity, long rowId) {
        // rowId comes from the insert and, because _id aliases the rowid, it is the new primary
        // key. For example, inserting an entity with a null id that yields rowId 42 leaves getId()
        // returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Ingredient entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
     }

    @Override
    public boolean hasKey(Ingredient entity) {
        // An entity counts as keyed only once its id is set, either by the caller or by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO write changes to existing rows back with update.
        return true;
    }

    /** Internal query to resolve the first ingredients set of Recipe. */
    public List<Ingredient> _queryRecipe_FirstIngredientsSet(Long recipeIdFirstSet) {
        // Locks on the DAO so that concurrent first callers build the shared query only once.
        synchronized (this) {
            if (recipe_FirstIngredientsSetQuery == null) {
                QueryBuilder<Ingredient> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0. The real value is set on each call
                // below.
                queryBuilder.where(Properties.RecipeIdFirstSet.eq(null));
                recipe_FirstIngredientsSetQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter does not
        // interfere with other threads using the shared query.
        Query<Ingredient> query = recipe_FirstIngredientsSetQuery.forCurrentThread();
        query.setParameter(0, recipeIdFirstSet);
        return query.list();
    }

    /** Internal query to resolve the second ingredients set of Recipe. */
    public List<Ingredient> _queryRecipe_SecondIngredientsSet(Long recipeIdSecondSet) {
        // Same lazy build and per-thread binding as the first-set query, but filtering on
        // RECIPE_ID_SECOND_SET.
        synchronized (this) {
            if (recipe_SecondIngredientsSetQuery == null) {
                QueryBuilder<Ingredient> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.RecipeIdSecondSet.eq(null));
                recipe_SecondIngredientsSetQuery = queryBuilder.build();
            }
        }
        Query<Ingredient> query = recipe_SecondIngredientsSetQuery.forCurrentThread();
        query.setParameter(0, recipeIdSecondSet);
        return query.list();
    }

}
