/*
 * Holds a skill's current-level and next-level data and renders it as colour-tagged text, each run
 * opened by /Y plus a hex colour and closed by y/. getDescription chooses one of four layouts:
 * maximum level reached, not learnable, learnable but not yet learnt, or learnt and upgradeable.
 * The helpers add requirement lines and the cast, cost and cooldown sentence. Current-level
 * figures come from castDurationMs, staminaCost and cooldownMs. Next-level figures come from
 * castTimeMs, manaCost and recastCooldownMs.
 */
package unnamed;

public final class SkillInfo
{

    public int skillId;
    public int level;
    public int rank = -1;
    public byte castType = -1;
    public boolean isActive;
    public String skillName = "";
    public String description = "";
    public byte requiredRoleLevel;
    public byte requiredSkillPoints;
    public String effectText = "";
    public byte targetType = -1;
    public byte category = -1;
    public int castDurationMs = 0;
    public short staminaCost = 0;
    public int cooldownMs = 0;
    public byte tier = 0;
    public int castTimeMs = 0;
    public short manaCost = 0;
    public int recastCooldownMs = 0;
    /**
     * Copies skillName's initial empty string at construction; later assignments to skillName do
     * not change it.
     */
    public String displayName = skillName;
    public String iconName = "";
    public boolean canLearn;
    public byte slot;
    public short energyCap = 20;

    public byte flags;

    /**
     * 构建带颜色标记的技能说明文本
     */
    public final String getDescription()
    {
        // A negative castType, as on a fresh instance, yields only the fixed no-skill text.
        if (castType < 0)
        {
            return "无技能。";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("/Y0xfc9b02技能名称：[");
        sb.append(skillName);
        sb.append("]y/\n");
        // Tested before canLearn, so a skill whose level equals tier shows only current-level data
        // even when canLearn is false.
        if (level == tier)
        {
            sb.append("/Y0xfc9b02当前等级为最高，无需升级。y/\n");
            sb.append("/Y0x00ff00");
            sb.append(description);
            appendCastInfo(sb);
            sb.append("y/");
            return sb.toString();
        }
        // When the skill cannot be learnt, current data appears only if level is above 0, followed
        // by the unmet requirements and the next-level effect.
        if (!canLearn)
        {
            if (level > 0)
            {
                sb.append(description);
                appendCastInfo(sb);
                sb.append("\n");
            }
            sb.append("/Y0xff0000条件不足不能学习。y/");
            appendRequirements(sb);
            sb.append("/Y0x00ff00");
            sb.append(effectText);
            appendCooldownInfo(sb);
            sb.append("y/");
            return sb.toString();
        }
        // Learnable but not yet learnt: there is no current-level text, only requirements and the
        // next-level effect.
        if (level <= 0)
        {
            sb.append("/Y0xff0000可学习该技能。y/");
            appendRequirements(sb);
            sb.append("/Y0x00ff00");
            sb.append(effectText);
            appendCooldownInfo(sb);
            sb.append("y/");
            return sb.toString();
        }
        // Remaining case: learnable and learnt below tier, so current data is followed by a
        // next-level section.
        sb.append(description);
        appendCastInfo(sb);
        sb.append("\n");
        sb.append("/Y0xfc9b02下一等级：y/");
        appendRequirements(sb);
        sb.append("/Y0x00ff00");
        sb.append(effectText);
        appendCooldownInfo(sb);
        sb.append("y/");
        return sb.toString();
    }

    private void appendRequirements(StringBuffer sb)
    {
        sb.append("\n/Y0xfc9b02所需技能点：y//Y0xffff00");
        sb.append(requiredSkillPoints);
        sb.append("y/\n/Y0xfc9b02所需角色等级：y//Y0xffff00");
        sb.append(requiredRoleLevel);
        sb.append("y/\n");
    }

    public final void appendCastInfo(StringBuffer sb)
    {
        if (castDurationMs > 0)
        {
            double sec = (double)castDurationMs / 1000D;
            int secInt = (int)sec;
            sb.append("施放时间");
            // Whole seconds print as an int and fractions as a double, so 2000 ms prints 2 and
            // 1500 ms prints 1.5.
            if (sec > (double)secInt)
            {
                sb.append(sec);
            } else
            {
                sb.append(secInt);
            }
            sb.append("秒");
        } else
        if (castType != 0)
        {
            sb.append("瞬发");
        }
        if (staminaCost > 0)
        {
            sb.append("，消耗精气");
            sb.append(staminaCost);
            sb.append("点");
        }
        // Cooldown and the closing full stop are added only when castType is not 0, so text for
        // type 0 ends after the cost.
        if (castType != 0)
        {
            if (cooldownMs > 0)
            {
                double sec = (double)cooldownMs / 1000D;
                int secInt = (int)sec;
                sb.append("，技能冷却时间");
                if (sec > (double)secInt)
                {
                    sb.append(sec);
                } else
                {
                    sb.append(secInt);
                }
                sb.append("秒。");
            } else
            {
                sb.append("。");
            }
            return;
        } else
        {
            return;
        }
    }

    /**
     * 追加下一等级的施放、消耗与冷却信息
     */
    private void appendCooldownInfo(StringBuffer sb)
    {
        // Unlike appendCastInfo, the whole cast-time part is skipped for castType 0, even when
        // castTimeMs is positive.
        if (castType != 0)
        {
            if (castTimeMs > 0)
            {
                double sec = (double)castTimeMs / 1000D;
                int secInt = (int)sec;
                sb.append("施放时间");
                if (sec > (double)secInt)
                {
                    sb.append(sec);
                } else
                {
                    sb.append(secInt);
                }
                sb.append("秒");
            } else
            {
                sb.append("瞬发");
            }
        }
        if (manaCost > 0)
        {
            sb.append("，消耗精气");
            sb.append(manaCost);
            sb.append("点");
        }
        if (castType != 0)
        {
            if (recastCooldownMs > 0)
            {
                double sec = (double)recastCooldownMs / 1000D;
                int secInt = (int)sec;
                sb.append("，技能冷却时间");
                if (sec > (double)secInt)
                {
                    sb.append(sec);
                } else
                {
                    sb.append(secInt);
                }
                sb.append("秒。");
                return;
            } else
            {
                sb.append("。");
                return;
            }
        } else
        {
            return;
        }
    }
}
