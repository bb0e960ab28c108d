/*
 * Holds an instruction group and lazily loads its instructions through the session's
 * InstructionDao. The session arrives through __setDaoSession. Until it is set, getInstructions
 * throws if it still has to load. After the first load, the list stays in the field and is
 * returned as is.
 */
package de.gu.prigital.greendaomodels;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class InstructionGroup {

    private Long id;
    private Long recipeIdFirstSet;
    private Long recipeIdSecondSet;
    /**
     * Defaults to empty only for the no-argument constructor. The four-argument constructor stores
     * its title as given, including null.
     */
    private String title = "";

    /**
     * Null until getInstructions fills it.
     */
    private List<Instruction> instructions;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public InstructionGroup() {
    }

    public InstructionGroup(Long id, Long recipeIdFirstSet, Long recipeIdSecondSet, String title) {
        this.id = id;
        this.recipeIdFirstSet = recipeIdFirstSet;
        this.recipeIdSecondSet = recipeIdSecondSet;
        this.title = title;
    }

    @Override
    public String toString() {
        // Reads the instructions field directly, so printing does not trigger a load and shows
        // null before one.
        return "InstructionGroup{" +
                ", title='" + title + '\'' +
                ", instructions=" + instructions +
                '}';
    }

    /**
     * To-many relationship, resolved on first access.
     */
    public List<Instruction> getInstructions() {
        // The query runs outside the lock. The second null check under the lock keeps whichever
        // list was stored first, and a later thread's result is dropped.
        if (instructions == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            InstructionDao targetDao = daoSession.getInstructionDao();
            // Selects instructions whose INSTRUCTIONS_GROUP_ID equals this group's id.
            List<Instruction> instructionsNew = targetDao._queryInstructionGroup_Instructions(id);
            synchronized (this) {
                if (instructions == null) {
                    instructions = instructionsNew;
                }
            }
        }
        return instructions;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getRecipeIdSecondSet() {
        return recipeIdSecondSet;
    }

    public void setRecipeIdSecondSet(Long recipeIdSecondSet) {
        this.recipeIdSecondSet = recipeIdSecondSet;
    }

    public Long getRecipeIdFirstSet() {
        return recipeIdFirstSet;
    }

    public void setRecipeIdFirstSet(Long recipeIdFirstSet) {
        this.recipeIdFirstSet = recipeIdFirstSet;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity, so a later getInstructions that still needs to load
        // throws DaoException.
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getInstructionGroupDao();
        }
    }

}
