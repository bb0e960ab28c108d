package de.gu.prigital.util;

import android.text.TextUtils;

import de.gu.prigital.greendaomodels.Amount;
import de.gu.prigital.greendaomodels.Ingredient;
import de.gu.prigital.greendaomodels.Instruction;
import de.gu.prigital.greendaomodels.InstructionGroup;
import de.gu.prigital.logic.model.IngredientItem;
import de.gu.prigital.logic.model.RecipeItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class provides methods to print different objects into a valid String representation.
 */
public class Printer {

  /**
   * Returns a String representation of the Ingredient - Item. Ingredients are displayed using their original text representation if
   * possible (i.e. if available), or less precisely.
   *
   * @param ingredientItem Instance of {@link IngredientItem}
   */
  public static String printIngredientUsingOriginalTextIfPossible(IngredientItem ingredientItem) {
    // The original text is preferred. An empty one falls back to the composed "amount unit name"
    // form.
    return TextUtils.isEmpty(ingredientItem.getIngredient().getOriginalText()) ? printIngredient(ingredientItem)
        : ingredientItem.getIngredient().getOriginalText();
  }

  /**
   * Returns a String representation of the Ingredient - Item. The Ingredient is printed in the format "amount unit nameSingular",
   * or
   * "amount unit namePlural", respectively, leaving out "unit" if its enum value is unknown or equals quantity, and interpreting
   * the names correctly (singular / plural).
   *
   * @param ingredientItem Instance of the {@link IngredientItem}.
   */
  public static String printIngredient(IngredientItem ingredientItem) {
    return printIngredient(ingredientItem.getAmount(), ingredientItem.getEnumUnit(), ingredientItem);
  }

  public static String printIngredient(double amount, Amount.Unit unit, IngredientItem ingredientItem) {

    // A name is usable only if it is non-empty and is not the literal text "null". Without one,
    // the result is an empty string.
    if ((!TextUtils.isEmpty(ingredientItem.getNamePlural()) && !"null".equalsIgnoreCase(ingredientItem.getNamePlural())) ||
        (!TextUtils.isEmpty(ingredientItem.getNameSingular()) && !"null".equalsIgnoreCase(ingredientItem.getNameSingular()))) {
      if (amount > 0) {
        // For counted or unknown units, amounts up to 1 take the singular name: 1 Ei, 3 Eier.
        // Measured units always take the plural name.
        if (unit == null || unit == Amount.Unit.quantity || unit == Amount.Unit.UNKNOWN) {
          return amount <= 1.0 ? (printAmount(amount, unit) + " " + ingredientItem.getNameSingular()).trim()
              : (printAmount(amount, unit) + " " + ingredientItem.getNamePlural()).trim();
        } else {
          return (printAmount(amount, unit) + " " + ingredientItem.getNamePlural()).trim();
        }
      } else {
        // Without a positive amount, only the name is printed: the singular if usable, else the plural.
        return !TextUtils.isEmpty(ingredientItem.getNameSingular()) && !"null".equalsIgnoreCase(ingredientItem.getNameSingular())
            ? ingredientItem.getNameSingular() : ingredientItem.getNamePlural();
      }
    } else {
      return "";
    }
  }

  /**
   * Takes an amount and the corresponding unit, prints the amount with readable representation. Especially for fractions, a
   * natural number, followed by a space, followed by the fraction in common format "a/b" is used (for denominators up to 4).
   * Afterwards, the unit follows with a space. <br><br> For example, printAmount(1.5, Amount.Unit.Portion) returns "1 1/2
   * Portionen".
   *
   * @param amount Amount of the corresponding Ingredient or CookingStep
   * @param unit   Enum value of the corresponding Ingredient or CookingStep
   */
  public static String printAmount(double amount, Amount.Unit unit) {
    // A zero amount or missing unit prints nothing. The callers' trim() then removes the leading
    // space.
    if (amount == 0 || unit == null) {
      return "";
    }

    String result;

    if ((int) amount == amount) {
      result = String.valueOf((int) amount);
    } else // Not a natural integer
    {
      // The fractional part is rounded to two decimals before conversion. For example, 2.75 gives
      // 0.75, then 3/4, so the result is "2 3/4".
      Rational fraction = new Rational((double) Math.round((amount % 1) * 100) / 100);

      // Fractions with denominators above 4 fall back to the decimal form. For example, 0.33 gives
      // 33/100, which prints as "0.33".
      if (fraction.getDenominator() > 4) {
        result = String.valueOf(amount);
      } else {
        if ((int) amount > 0) {
          result = (int) amount + " " + fraction.toString();
        } else {
          result = fraction.toString();
        }
      }
    }

    // The unit is appended via its enum name. Counted, unknown and portion units get no unit text
    // here.
    if (unit != Amount.Unit.quantity && unit != Amount.Unit.Portion && unit != Amount.Unit.UNKNOWN) {
      result += " " + unit;
    }

    if (unit == Amount.Unit.Portion) {
      result += " " + (amount > 1.0 ? "Portionen" : "Portion");
    }

    return result;
  }

  /**
   * Prints the ServingText (if available) of a RecipeItem, takes the PreparationTime and Calories as attributed, and returns
   * them accordingly according to German orthography.
   *
   * @param recipeItem Recipe information
   */
  public static String printRecipeCoverInfo(RecipeItem recipeItem) {
    String result = "";

    if (!(TextUtils.isEmpty(recipeItem.getServingText()) || "null".equalsIgnoreCase(recipeItem.getServingText()))) {
      result += recipeItem.getServingText();
    }

    if (recipeItem.getPreparationTime() > 0) {
      // Each part goes on its own line. The final trim() removes the leading newline when there is
      // no serving text.
      result += "\n" + recipeItem.getPreparationTime() + " min. Gesamtzeit";
    }

    if (recipeItem.getCalories() > 0) {
      result += "\nca. " + printDecimal(recipeItem.getCalories()) + " kcal pro Portion";
    }

    return result.trim();
  }

  /**
   * Prints a double-value in an accurate format (i.e. "." if necessary)
   *
   * @param value value that should be printed
   * @return readable format of the double-value
   */
  private static String printDecimal(double value) {
    // Whole values print without ".0". For example, 450.0 gives "450" and 450.5 gives "450.5".
    return (int) value == value ? String.valueOf((int) value) : String.valueOf(value);
  }

  /**
   * Converts the given timer value to string hours:minutes:seconds format
   *
   * @param timerValue time in milliseconds as passed from the CountDownTimer
   */
  public static String printElapsedTime(long timerValue) {
    // Hours wrap at 24 and no field is zero-padded. For example, 3723000 ms gives "1:2:3".
    int hours = (int) ((timerValue / (1000 * 60 * 60)) % 24);
    int minutes = (int) ((timerValue / (1000 * 60)) % 60);
    int seconds = (int) (timerValue / 1000) % 60;
    return hours + ":" + minutes + ":" + seconds;
  }

  /**
   * Prints a list of ingredients into a string.
   *
   * @param listIngredients List containing the ingredients to print.
   * @return printed ingredients-list
   */
  public static String printIngredients(List<Ingredient> listIngredients) {
    StringBuilder stringBuilder = new StringBuilder();
    // A null or empty list yields an empty string, without the heading.
    if (listIngredients != null && listIngredients.size() > 0) {
      stringBuilder.append("");
      stringBuilder.append("Zutaten:\n");
      for (Ingredient ingredient : listIngredients) {
        stringBuilder.append(Printer.printIngredient(new IngredientItem(ingredient)));
        stringBuilder.append("\n");
      }

    }
    return stringBuilder.toString();
  }

  /**
   * Prints a list of instructions into a string.
   *
   * @param listInstructionGroups List containing the instructions to print.
   * @return printed instruction-list
   */
  public static String printInstructions(List<InstructionGroup> listInstructionGroups) {
    StringBuilder stringBuilder = new StringBuilder();
    if (listInstructionGroups != null && listInstructionGroups.size() > 0) {
      stringBuilder.append("");
      stringBuilder.append("Anleitung:\n");

      for (InstructionGroup instructionGroup : listInstructionGroups) {
        if (!TextUtils.isEmpty(instructionGroup.getTitle())) {
          stringBuilder.append(instructionGroup.getTitle());
          stringBuilder.append("\n");
        }
        // This sorts the group's own instruction list in place, by ascending index.
        Collections.sort(instructionGroup.getInstructions(), new Comparator<Instruction>() {
          @Override
          public int compare(Instruction lhs, Instruction rhs) {
            return lhs.getIndex() - rhs.getIndex();
          }
        });

        for (Instruction instruction : instructionGroup.getInstructions()) {
          stringBuilder.append(instruction.getIndex());
          stringBuilder.append(": ");
          stringBuilder.append(instruction.getInstructionText());
          stringBuilder.append("\n");
        }

      }
    }
    return stringBuilder.toString();
  }

}
