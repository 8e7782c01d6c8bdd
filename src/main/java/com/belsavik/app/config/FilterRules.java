package com.belsavik.app.config;

import com.belsavik.core.ServiceLocator;
import com.belsavik.util.StringUtil;

/**
 * A base rules implementation which matches rules against a set of slots.
 *  
 */
public abstract class FilterRules implements Rules
{

    /**
     * A mask for indicating that a slot is excluded. When a rule is matched,
     * this mask is tested to see if a slot should determine that the rule
     * doesn't match.
     */
    private int excludedMask = 0;

    /**
     * Serializes the current device slots, not a rules string.
     */
    @Override
    public String serialize()
    {
        return serializeSlots(buildSlots());
    }

    /**
     * A null rules value always matches. Each failing slot sets its bit, e.g. failing slots 2 and
     * 5 give mask 36; the rule matches only when no failing bit is also in excludedMask.
     */
    @Override
    public boolean matches(String key, String rulesValue)
    {
        final String[] rulesSlots = parseSlots(rulesValue);
        if (rulesSlots == null)
        {
            return true;
        }

        final String[] slots = buildSlots();
        int mask = 0;

        // Test all slots except for the passed-in value in slot 26.
        for (int i = 0; i < slots.length; i++)
        {
            if (slots[i] != null || rulesSlots[i] != null)
            {
                final boolean match = matchSlot(i, slots[i], rulesSlots[i]);
                if (!match)
                {
                    mask = mask | (1 << i);
                }
            }
        }

        // If the rules have slot 26 data, add that slot to the mask match.
        if (rulesSlots[26] != null)
        {
            mask = mask | (1 << 26);
        }

        final boolean matches = (excludedMask & mask) == 0;
        return matches;
    }

    /**
     * Create a slot array filled with initial values.
     * The size of the array is 26, i.e., (Z - A + 1), and is
     * allocated here in the base class.
     * 
     * @return the filled slot array
     */
    String[] buildSlots()
    {
        // One entry per letter A to Z.
        String[] slots = new String[26];
        fillSlots(slots);
        // Runs after fillSlots, so a subclass may overwrite the common slots.
        initSlots(slots);
        return slots;
    }

    /**
     * Fill the slot array with initial values. 
     * 
     * Fill the common slots here: model, unique id and device id.
     * Allow the derived class to fill others.
     * 
     * @param slots the array to fill
     */
    void fillSlots(String[] slots)
    {
        // Slots 2, 3 and 4 carry the letters C, D and E.
        slots[2] = ServiceLocator.fileStore.getModel();
        slots[3] = ServiceLocator.fileStore.getUniqueId();
        slots[4] = ServiceLocator.fileStore.getDeviceId();
    }

    /**
     * Match a slot's rule value with the current value.
     * 
     * @param index the slot index
     * @param slotValue the current value of the slot (i.e., the request value)
     * @param ruleValue the rule value of the slot
     * @return true if the slot is matched
     */
    boolean matchSlot(int index, String slotValue, String ruleValue)
    {
        // Slots 0 to 4 always use the equality test; other slots ask resolveSlot first: 0 matches,
        // 1 fails, anything else falls through to equality.
        switch (index)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // The common slots use the equality test below.
                break;
            default:
            {
                // Let the derived class resolve the other slots first.
                int species = resolveSlot(index, slotValue, ruleValue);
                if (species == 0)
                {
                    return true;
                }
                else if (species == 1)
                {
                    return false;
                }
                break;
            }
        }

        // A slot without a current value matches; otherwise the rule value
        // must be set and equal to it.
        return slotValue == null || (ruleValue != null && ruleValue.equals(slotValue));
    }

    /**
     * Serialize the given slots.
     * Each slot is separated from the preceeding by a pipe (|) and
     * prefixed with its slot letter.
     * If a slot contains no data it is omitted.
     * 
     * @param slots the slot array to serialize
     * @return a server string representing the slots
     */
    String serializeSlots(String[] slots)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < slots.length; i++)
        {
            if (slots[i] != null)
            {
                // The separator goes only between set slots; an all-null array gives "".
                if (sb.length() > 0)
                {
                    sb.append("|");
                }
                // Index 0 becomes 'A' (65), so slot 2 holding "X" is written as "CX".
                sb.append((char) (i + 65));
                sb.append(slots[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Parse a given string into slots.
     * This is done by splitting it on the pipe character.
     * Each part is then converted to a slot. Each part's first
     * character denotes the slot.
     * 
     * Any part without a valid slot marker is appended to slot 26.
     * 
     * @param string the Rules string from the server
     * @return the slot array representation of the serialized slot string from the server
     */
    String[] parseSlots(String string)
    {
        if (string == null)
        {
            return null;
        }

        // There are 26 slots, we back the array with 27.
        // The extra slot "26" is used to store the strings that have no slot markers.
        String[] slots = new String[27];

        String[] parts = StringUtil.split(string, "|");
        for (int i = 0; i < parts.length; i++)
        {
            if (parts[i] == null || parts[i].length() <= 0)
            {
                continue;
            }
            char marker = parts[i].charAt(0);
            // 'A' to 'Z' map to 0 to 25; other first characters, and one-character parts such as
            // "A", go to slot 26. A repeated letter keeps the last value. "AX|CY|zz" gives slot 0
            // "X", slot 2 "Y", slot 26 "zz".
            int slot = marker - 65;

            if (slot < 0 || slot >= 26 || parts[i].length() <= 1)
            {
                // Bad marker char, put the entire part into slot 26.
                if (slots[26] == null)
                {
                    slots[26] = parts[i];
                }
                else
                {
                    // Several unmarked parts are rejoined with pipes, e.g. "zz|1".
                    slots[26] += "|" + parts[i];
                }
            }
            else
            {
                slots[slot] = parts[i].substring(1);
            }
        }

        return slots;
    }

    /**
     * Resolve a slot that is not one of the common slots.
     * 
     * @param index the slot index
     * @param requestValue the value to be tested
     * @param rulesValue the value from the rules
     * 
     * @return 0 if the slot matches, 1 if it doesn't, any other value
     *         to fall back to the equality test
     */
    protected abstract int resolveSlot(int index, String requestValue, String rulesValue);

    /**
     * Initialize the slot values. The caller has already filled
     * the common slots. The derived class should set the rest.
     * 
     * @param slots the slot array to initialize
     */
    protected abstract void initSlots(String[] slots);
}
