/*
 * Builds a condition Form out of time and IP particles and prints what the group support
 * function's makeConditionofSession returns for it on session Kami1, the session SampleData4Oper
 * creates. Each particle gets its bounds as a two-element String array through setCondition.
 */
package com.renmeno.tmaxrbac.test;

import com.renmeno.ansirbac.condition.Form;
import com.renmeno.ansirbac.condition.Particle;
import com.renmeno.ansirbac.condition.SingleIPParticle;
import com.renmeno.ansirbac.condition.TimeParticle;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.group.ViolateGroupACImpl;
import com.renmeno.tmaxrbac.interfaces.GroupSupportFunction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormTester {
    public static void main(String[] args) {
        Log logger = LogFactory.getLog(ViolateGroupACImpl.class);
        TmaxConnectionPool pool = new TmaxConnectionPool();
        TmaxRBACInstanceFactory factory = TmaxRBACInstanceFactory.getFactory(logger);
        factory.registConnectionPool(pool);      
        try {
            GroupSupportFunction supportfunction = factory.getGroupSupportFunction();
            Form form = new Form();
            // getTimeParticle picks the kind of time particle from the Korean unit name passed in.
            Particle particle1 = TimeParticle.getTimeParticle("시");
            String[] condition1 = {"1","12"};
            particle1.setCondition(condition1);
            
            Particle particle2 = TimeParticle.getTimeParticle("분");
            String[] condition2 = {"10","30"};
            particle2.setCondition(condition2);
            
            Particle particle3 = TimeParticle.getTimeParticle("월주");
            String[] condition3 = {"2","3"};
            particle3.setCondition(condition3);
            
            Particle particle4 = new SingleIPParticle();
            String[] condition4 = {"10.10.73" ,"10.10.74"};
            particle4.setCondition(condition4);
            
            // particle2 is linked to particle1 with and() instead of being added to the form, so
            // it reaches the form only through particle1. The form itself holds three particles.
            particle1.and(particle2);
            form.addParticle(particle1);
            form.addParticle(particle3);
            form.addParticle(particle4);    
            System.out.println(supportfunction.makeConditionofSession("Kami1",form));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
