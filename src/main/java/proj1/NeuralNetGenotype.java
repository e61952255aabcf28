package proj1;

import java.io.IOException;
import java.util.Random;

import proj1.evol.Genotype;
import proj1.nnet.NeuralNet;
import proj1.nnet.Neuron;

/**
 * Represents the genes of a neural net.
 */
public class NeuralNetGenotype implements Genotype {

    private static Random rand = new java.util.Random();

    /** Number of input nodes. */
    private int numInputs;

    /** Number of output nodes. */
    private int numOutputs;

    /** Number of hidden nodes. */
    private int numHidden = 0;

    /**
     * Weights for neural net edges.
     */
    private float weights[] = null;
    
    /** 
     * Biases of the neurons.
     */
    private float biases[] = null;

    /**
     * Construct a genotype for a neural net, randomly initializing
     * the weights; the neuron biases start at zero.
     *
     * @param initialWeightSet values to pick initial weights from, or null for Gaussian weights.
     * @param numInputs number of input nodes.
     * @param numHidden number of hidden nodes.
     * @param numOutputs number of output nodes.
     */
    public NeuralNetGenotype(float[] initialWeightSet,
                             int numInputs,
                             int numHidden,
                             int numOutputs) {
        this.numInputs = numInputs;
        this.numHidden = numHidden;
        this.numOutputs = numOutputs;

        // There is one bias per neuron, laid out as inputs, hidden, then outputs. initNeuralNet
        // reads them in that order.
        biases = new float[numHidden + numInputs + numOutputs];
        for (int i = 0; i < biases.length; i++) {
            biases[i] = 0;
        }

        // All inputs connected to all outputs.
        // And all inputs connected to all hidden, and all hidden to all outputs.
        // Hence, the following weight count.
        int numWeights = (numHidden == 0)
                         ? (numInputs * numOutputs)
                         : ((numInputs * numHidden) + (numOutputs * numHidden));

        weights = new float[numWeights];
        for (int i = 0; i < numWeights; i++) {
            if (initialWeightSet != null) {
                // Picks a uniform index into the set; nextDouble is below 1, so the index is never
                // out of range.
                weights[i] = initialWeightSet[(int) (initialWeightSet.length
                                                     * rand.nextDouble())];
            } else {
                weights[i] = (float) rand.nextGaussian();
            }
        }
    }

    /**
     * Construct a random neural genotype.
     * This constructor is intended for general use.
     */
    public NeuralNetGenotype(int numInputs,
                             int numHidden,
                             int numOutputs) {
        this(null, numInputs, numHidden, numOutputs);
    }
    /**
     * Construct a neural net genotype by reading values
     * from a DataDecoder.
     */
    public NeuralNetGenotype(DataDecoder decoder)
    throws IOException {
        decode(decoder);
    }

    public void encode(DataEncoder encoder) throws IOException {
	encoder.encode("NeuralNetGenotype.numInputs", new Integer(numInputs));
	encoder.encode("NeuralNetGenotype.numOutputs", new Integer(numOutputs));
	encoder.encode("NeuralNetGenotype.numHidden", new Integer(numHidden));
	encoder.encode("NeuralNetGenotype.weights", weights);
	encoder.encode("NeuralNetGenotype.biases", biases);
    }

    public void decode(DataDecoder decoder) throws IOException {
	numInputs = decoder.decodeInt("NeuralNetGenotype.numInputs");
	numOutputs = decoder.decodeInt("NeuralNetGenotype.numOutputs");
	numHidden = decoder.decodeInt("NeuralNetGenotype.numHidden");
	weights = decoder.decodeFloatArray("NeuralNetGenotype.weights");
	biases = decoder.decodeFloatArray("NeuralNetGenotype.biases");
    }

    /**
     * Construct the real neural network from this genotype.
     * @param nnet the neural net construct which will be built from this genotype
     */
    public void initNeuralNet(NeuralNet nnet) {
        int x = 0;
        for (int i = 0; i < numInputs; i++) {
            Neuron n = new Neuron(biases[x++]);
            nnet.add(n);
            nnet.addInput(n);
        }
        for (int i = 0; i < numHidden; i++) {
            Neuron n = new Neuron(biases[x++]);
            nnet.add(n);
        }
        for (int i = 0; i < numOutputs; i++) {
            Neuron n = new Neuron(biases[x++]);
            nnet.add(n);
            nnet.addOutput(n);
        }
        if (numHidden == 0) {
            int y = 0;
            for (int i = 0; i < numInputs; i++) {
                for (int j = 0; j < numOutputs; j++) {
                    // Weights are used in input-major order, matching the count made in the
                    // constructor.
                    nnet.add(nnet.getInput(i), weights[y++], nnet.getOutput(j));
                }
            }
        } else {
            int y = 0;
            for (int i = 0; i < numInputs; i++) {
                for (int j = 0; j < numHidden; j++) {
                    nnet.add(nnet.getInput(i), weights[y++],
                             nnet.get(numInputs + j));
                }
            }
            for (int i = 0; i < numHidden; i++) {
                for (int j = 0; j < numOutputs; j++) {
                    nnet.add(nnet.get(numInputs + i), weights[y++],
                             nnet.getOutput(j));
                }
            }
        }
    }

    /**
     * Compute the Manhatten distance between two neural net
     * genotypes.
     */
    public float manhattenDistance(NeuralNetGenotype nngeno) {
        float sum = 0;
        for (int i = 0; i < biases.length; i++) {
            // Assumes both genotypes have arrays at least this long; a shorter other genotype
            // throws.
            sum += Math.abs(biases[i] - nngeno.biases[i]);
        }
        for (int i = 0; i < weights.length; i++) {
            sum += Math.abs(weights[i] - nngeno.weights[i]);
        }
        return sum;
    }

    /**
     * Make a genotype of the same type.  Implement interface called
     * by genetic algorithms.
     */
    public Genotype make() {
        return new NeuralNetGenotype(numInputs, numHidden, numOutputs);
    }

    /**
     * Copy one genotype into another.  Implement interface called
     * by genetic algorithms.
     */
    public void copy(Genotype original) {
        NeuralNetGenotype nngeno = (NeuralNetGenotype) original;
        // Copies only this genotype's array length, so both must have the same shape.
        System.arraycopy(nngeno.weights, 0, this.weights, 0, this.weights.length);
        System.arraycopy(nngeno.biases, 0, this.biases, 0,
                         this.biases.length);
        this.numInputs = nngeno.numInputs;
        this.numOutputs = nngeno.numOutputs;
        this.numHidden = nngeno.numHidden;
    }

    /**
     * Mutate one randomly chosen value of the given array.
     */
    private void mutate(float[] values) {
        int index = (int) (Math.random() * values.length);
        if (Math.random() < 0.9) {
            values[index] += (float) (0.05f * rand.nextGaussian());
        } else if (Math.random() < 0.25) {
            values[index] = -values[index];
        } else {
            // Copies the chosen value to another random slot, which may be the same slot.
            values[(int) (Math.random() * values.length)] = values[index];
        }
    }

    /**
     * Mutate this genotype.  Implement interface called
     * by genetic algorithms.
     */
    public void mutate() {
        if (Math.random() < 0.75) {
            mutate(weights);
        } else {
            mutate(biases);
        }
    }

    /**
     * Recombine two genotypes to make this one.
     */
    public void recombine(Genotype parent1, Genotype parent2) {
        NeuralNetGenotype nn1 = (NeuralNetGenotype) parent1;
        NeuralNetGenotype nn2 = (NeuralNetGenotype) parent2;
        int y = 0;
        // One parent per row of weights leaving a neuron: the input rows, then with a hidden
        // layer the hidden rows, laid out as initNeuralNet reads them.
        for (int i = 0; i < numInputs + numHidden; i++) {
            boolean pick1 = (Math.random() < 0.5);
            int rowLength = (numHidden == 0 || i >= numInputs) ? numOutputs : numHidden;
            for (int j = 0; j < rowLength; j++) {
                weights[y] = pick1 ? nn1.weights[y] : nn2.weights[y];
                y++;
            }
        }
        // One parent per neuron bias.
        for (int i = 0; i < biases.length; i++) {
            biases[i] = (Math.random() < 0.5) ? nn1.biases[i] : nn2.biases[i];
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer(this.getClass().getName()
                                               + "-weights[");
        for (int i = 0; i < weights.length; i++) {
            if (i != 0) buffer.append(", ");
            buffer.append(weights[i]);
        }
        buffer.append("]");
        return buffer.toString();
    }
}
