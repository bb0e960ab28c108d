package de.gu.prigital.networking.models.recipes;

/**
 * Container object for cooking instruction data for
 * the RecipeAPI.
 */
public class ApiCookingInstruction {

    private String image;
    /**
     * This is a primitive, so a missing index reads as 0. A real first step numbered 0 looks the
     * same.
     */
    private int instructionIndex;
    private String instructionText;
    private String instructionGroup;

    /**
     * Get the image url
     *
     * @return image url string
     */
    public String getImage() {
        return image;
    }

    /**
     * Get the number of this instruction step
     *
     * @return number as int
     */
    public int getInstructionIndex() {
        return instructionIndex;
    }

    /**
     * Get the instruction text
     *
     * @return instruction string
     */
    public String getInstructionText() {
        return instructionText;
    }

    /**
     * Get a title for this instruction step
     *
     * @return group string, empty if not set
     */
    public String getInstructionGroup() {
        // Never null: a missing group becomes "", so callers can test isEmpty without a null
        // check. The other getters here return the raw value.
        return instructionGroup == null ? "" : instructionGroup;
    }

    @Override
    public String toString() {
        return "ApiCookingInstruction{" +
                "image='" + image + '\'' +
                ", instructionIndex=" + instructionIndex +
                ", instructionText='" + instructionText + '\'' +
                ", instructionGroup='" + instructionGroup + '\'' +
                '}';
    }
}
